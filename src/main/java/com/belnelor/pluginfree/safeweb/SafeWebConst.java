/*
 * Holds the shared vocabularies of the safe-web policies: attribute names, rule categories whose
 * lower-cased names key a policy's rule map, and integer codes for actions and detection methods.
 * A policy's mode defaults to ActionTypes.LOGGING.
 */
package com.belnelor.pluginfree.safeweb;

public class SafeWebConst {
	public enum AttributeTypes {
		ID, ATTRIBUTE, NAME, CLASSID, TYPE, PARAM, DATA, SRC, CLASS, E2E_FIELD, PATH
	}
	
	public enum RuleTypes {
		HTML, FUNC, SCRIPT, OBJECT, EMBED, INPUT, SELECT, IFRAME, FORM, A, IMG, INSPECT_RULE, FIXED_RULE
	}
	
	public static class ActionTypes {
		public static final int NO_ACTION	= 0;
		public static final int LOGGING		= 1;
		public static final int RELOAD		= 2;
		public static final int MESSAGE		= 3;
		public static final int ALERT		= 4;
	}
	
	public static class MethodTypes {
		public static final int REMOVED				= 1;
		public static final int CONTENTS_CHANGED	= 2;
		public static final int FIXED_CHANGED		= 3;
		public static final int HASH_CHANGED		= 4;
		public static final int UNLISTED_ITEMS		= 5;
		public static final int UNLISTED_DOMAINS		= 6;
	}
}

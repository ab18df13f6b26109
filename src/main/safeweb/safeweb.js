/* SafeWeb placeholder script: the product's script is not part of this tree. SafeWebStatic fills
   the placeholders below. */
var npSafeWeb = {
	random : "###RANDOM###",
	e2eFieldName : "###E2E_FIELD_NAME###",
	evaluate : ###EVAL###,
	diagnose : [###DIAGONSE###],
	policy : ###POLICY###
};
###DISABLE_DEBUGGER###

/*
 * Builds the JavaScript that SafeWeb pages run. make reads the stored script from SafeWebManager
 * and fills its ###...### placeholders from a SafeWebPolicy and a caller-supplied random value.
 * Depending on the mode, it also injects an anti-debugger loop, then embeds the policy JSON with
 * its enum names turned into numeric codes. getExternalFunction does not use the policy: it
 * returns a fixed <script> block defining swCtrl, which page code uses to swap, pause, resume and
 * clear page regions.
 */
package com.belnelor.pluginfree.safeweb;

import com.belnelor.pluginfree.util.StringUtil;

public class SafeWebStatic {
	/**
	 * <pre>
	 * 정적 SafeWeb 파일 제어 메소드
	 * parameter SafeWebPolicy
	 * return SafeWeb 스크립트 문자열
	 * </pre>
	 */
	public static String make(SafeWebPolicy policy, String random){
		// Takes the non-converter path, so SafeWebConfig's debug mode alone decides whether the
		// anti-debugger block is inserted; the releaseMode value true has no effect there.
		return make(policy, random, false, true);
	}
	/**
	 * Fills the ###...### placeholders of the stored SafeWeb script. replaceAll reads '$' and '\'
	 * in a replacement as group references, so random and the field name go in literally only
	 * when they contain neither. The policy JSON is always inserted literally.
	 */
	public static String make(SafeWebPolicy policy, String random, boolean converterMode, boolean releaseMode){
		
		// The stored script is a String, so each call starts from the unfilled template. A null or
		// blank template stops the build with a RuntimeException before any placeholder is
		// touched.
		String script = SafeWebManager.getInstance().getSafeWebScript();
		String types = "";
		
		if(StringUtil.isBlank(script)) {
			throw new RuntimeException("SAFE WEB 스크립트가 정의되지 않았습니다.");
		}  
		
		script = script.replaceAll("###RANDOM###", random);
		script = script.replaceAll("###E2E_FIELD_NAME###", policy.getE2eFieldName());
		script = script.replaceAll("###EVAL###", "eval");
		// Blank entries are skipped, and the rest are trimmed, lowercased and quoted. For example,
		// [" Foo ", "", "bar"] becomes "foo","bar" once the trailing comma is cut. With no usable
		// types, the placeholder is replaced by an empty string.
		for(String type : policy.getTypes()){
			if(StringUtil.isBlank(type) || StringUtil.isBlank(type.trim())){
				continue;
			}
			types += "\""+type.trim().toLowerCase()+"\",";
		}

		// drop the trailing comma
		if(types.length() > 0){
			types = types.substring(0, types.length()-1);
		}
		script = script.replaceAll("###DIAGONSE###", types);
		
		// The injected JavaScript runs a debugger statement every 100 ms and times it from a
		// second interval. A gap over 300 ms (inteval * 3) means execution was held, and it is
		// logged through swConsole.
		StringBuilder disableDebugger = new StringBuilder();
		// Only single quotes are used inside this block, because it is later wrapped in
		// eval("...") and a double quote would end that string literal early.
		disableDebugger.append("var beforeTime = new Date();");
		disableDebugger.append("var afterTime = new Date();");
		disableDebugger.append("var inteval = 100;");
		disableDebugger.append("var _intId1 = setInterval(function() {");
		disableDebugger.append("beforeTime = new Date();");
		disableDebugger.append("debugger ;");
		disableDebugger.append("afterTime = new Date();");
		disableDebugger.append("}, inteval);");
		disableDebugger.append("var _intId2 = setInterval(function() {");
		disableDebugger.append("var debugDuration = afterTime - beforeTime;");
		disableDebugger.append("if (debugDuration > inteval * 3) {");
		disableDebugger.append("swConsole.log('Debugger detected!');");
		disableDebugger.append("}");
		disableDebugger.append("}, inteval);");
		// window.clearInterval is wrapped so that calls for _intId1 and _intId2 do nothing,
		// keeping both timers running; every other id still goes to the original function.
		disableDebugger.append("var systemClearInterval = window.clearInterval;");
		disableDebugger.append("window.clearInterval = function(_id) {");
		disableDebugger.append("if (_id != _intId1 && _id != _intId2)");
		disableDebugger.append("return systemClearInterval(_id);");
		disableDebugger.append("}");
		
		// In converter mode, releaseMode decides: true injects the block and false leaves it out.
		// Otherwise, SafeWebConfig's debug mode leaves it out and normal mode injects it.
		if(converterMode){
			if(releaseMode){
				script = script.replaceAll("###DISABLE_DEBUGGER###", "eval(\""+disableDebugger.toString()+"\");");
			} else {
				script = script.replaceAll("###DISABLE_DEBUGGER###", "");	
			}
		} else {
			if(SafeWebConfig.getInstance().isSafeWebDebugMode()){
				script = script.replaceAll("###DISABLE_DEBUGGER###", "");
			} else {
				script = script.replaceAll("###DISABLE_DEBUGGER###", "eval(\""+disableDebugger.toString()+"\");");
			}
		}
		
		// The enum names must become numbers before the JSON is inserted. Detection names map to
		// 1–6 and action names to 1–4, so the same digit can mean different things; for example,
		// REMOVED and LOGGING both become 1. Each replacement acts on every occurrence of the word
		// anywhere in the JSON text.
		String tmpPolicy = policy.toJson();
		tmpPolicy = tmpPolicy.replaceAll("REMOVED", "1");
		tmpPolicy = tmpPolicy.replaceAll("CONTENTS_CHANGED", "2");
		tmpPolicy = tmpPolicy.replaceAll("FIXED_CHANGED", "3");
		tmpPolicy = tmpPolicy.replaceAll("HASH_CHANGED", "4");
		tmpPolicy = tmpPolicy.replaceAll("UNLISTED_DOMAINS", "6");
		tmpPolicy = tmpPolicy.replaceAll("UNLISTED_ITEMS", "5");
		tmpPolicy = tmpPolicy.replaceAll("LOGGING", "1");
		tmpPolicy = tmpPolicy.replaceAll("MESSAGE", "3");
		tmpPolicy = tmpPolicy.replaceAll("ALERT", "4");
		tmpPolicy = tmpPolicy.replaceAll("RELOAD", "2");
		
		script = script.replace("###POLICY###", tmpPolicy);

		return script;
	}
	/**
	 * <pre>
	 * Controller / View에서 공통으로 사용하는 메소드 정의
	 * pause : 강제로 safeweb 영역에서 벗어나게 하는 메소드
	 * resume : 강제로 safeweb 영역에 포함시켜버리는 메소드
	 * destroy : safeweb 영역의 객체를 강제로 제거
	 * </pre>
	 */
	public static String getExternalFunction(){
		// The returned block is plain text with CRLF line ends, meant to be written into a page
		// as-is; this method has no inputs and the same string is returned on every call.
		StringBuilder builder = new StringBuilder();
		builder.append("<script type=\"text/javascript\">\r\n");
		// Uses nosQuery when the page defines it and otherwise falls back to jQuery, so one of the
		// two must be loaded before this block runs.
		builder.append("var swQuery = (typeof(nosQuery) != \"undefined\") ? nosQuery : jQuery;\r\n");
		builder.append("var swCtrl = new function(){\r\n");
		builder.append("	this.removeElements = [];\r\n");
		builder.append("	this.removeElement = function(element, parent){\r\n");
		builder.append("		parent = parent || document;\r\n");
		builder.append("		if(typeof(element) == \"string\") {\r\n");
		builder.append("			if(swQuery(\"#\"+element, parent).length > 0){\r\n");
		builder.append("				this.removeElements.push({\r\n");
		builder.append("					type : swQuery(\"#\"+element, parent).prop(\"tagName\").toLowerCase(),\r\n");
		builder.append("					id : element,\r\n");
		builder.append("					parent : parent\r\n");
		builder.append("				});\r\n");
		builder.append("			} else {\r\n");
		builder.append("				if(swQuery(\"[name='\"+element+\"']\", parent).length == 0){\r\n");
		builder.append("					return;	\r\n");
		builder.append("				}\r\n");
		builder.append("				for(var idx = 0 ; idx < swQuery(\"[name='\"+element+\"']\", parent).length ; idx++){\r\n");
		// Elements found by name get generated ids so they can be queued by id. For example, two
		// inputs named pw become pw_0 and pw_1, overwriting any id they had.
		builder.append("					var tmpId = element + \"_\" + idx;\r\n");
		builder.append("					swQuery(\"[name='\"+element+\"']\", parent)[idx].id = tmpId;\r\n");
		builder.append("					this.removeElements.push({\r\n");
		builder.append("						type : swQuery(\"[name='\"+element+\"']\", parent)[idx].tagName.toLowerCase(),\r\n");
		builder.append("						id : tmpId,\r\n");
		builder.append("						parent : parent\r\n");
		builder.append("					});\r\n");
		builder.append("				}\r\n");
		builder.append("			}\r\n");
		builder.append("		} else if(typeof(element) == \"object\") {\r\n");
		builder.append("			for(var i = 0 ; i < element.length ; i++){\r\n");
		builder.append("				if(swQuery(\"#\"+element[i], parent).length > 0){\r\n");
		builder.append("					this.removeElements.push({\r\n");
		builder.append("						type : swQuery(\"#\"+element[i], parent).prop(\"tagName\").toLowerCase(),\r\n");
		builder.append("						id : element[i],\r\n");
		builder.append("						parent : parent\r\n");
		builder.append("					});\r\n");
		builder.append("				} else {\r\n");
		builder.append("					if(swQuery(\"[name='\"+element[i]+\"']\", parent).length == 0){\r\n");
		// This skips only the current entry, so the remaining array entries are still queued.
		builder.append("						continue;	\r\n");
		builder.append("					}\r\n");
		builder.append("					for(var idx = 0 ; idx < swQuery(\"[name='\"+element[i]+\"']\", parent).length ; idx++){\r\n");
		builder.append("						var tmpId = element[i] + \"_\" + idx;\r\n");
		builder.append("						swQuery(\"[name='\"+element[i]+\"']\", parent)[idx].id = tmpId;\r\n");
		builder.append("						this.removeElements.push({\r\n");
		builder.append("							type : swQuery(\"[name='\"+element[i]+\"']\", parent)[idx].tagName.toLowerCase(),\r\n");
		builder.append("							id : tmpId,\r\n");
		builder.append("							parent : parent\r\n");
		builder.append("						});\r\n");
		builder.append("					}\r\n");
		builder.append("				}\r\n");
		builder.append("			}\r\n");
		builder.append("		}\r\n");
		builder.append("	}\r\n");
		// reflectDivision replaces a div's content without destroying it at once. The original is
		// renamed with a timestamp suffix and hidden, while a clone holding the new contents is
		// appended to the same parent. The original's inputs, selects, iframes, links and images
		// are then queued in removeElements.
		builder.append("	this.reflectDivision = function(divid, contents){\r\n");
		builder.append("		var asis = swQuery(\"#\"+divid);\r\n");
		builder.append("		var tobe = asis.clone();\r\n");
		builder.append("		var parent = asis.parent();\r\n");
		builder.append("		var remove = [];\r\n");
		builder.append("		var tmpDivId = divid + \"__\"+new Date().getTime()+\"__\";\r\n");
		builder.append("		asis.attr(\"id\", tmpDivId);\r\n");
		builder.append("		asis.hide();\r\n");
		builder.append("		tobe.html(contents);\r\n");
		builder.append("		parent.append(tobe);\r\n");
		builder.append("		asis.find(\"input, select, iframe, a, img\").each(function(){\r\n");
		builder.append("			if(this.id){\r\n");
		builder.append("				remove.push(this.id);\r\n");
		builder.append("			} else {\r\n");
		builder.append("				if(!this.name){\r\n");
		builder.append("					return;\r\n");
		builder.append("				}\r\n");
		builder.append("				remove.push(this.name);\r\n");
		builder.append("			}\r\n");
		builder.append("		});\r\n");
		builder.append("		swCtrl.removeElement(remove, asis);\r\n");
		builder.append("		var timeout = null;\r\n");
		builder.append("		var checked = false;\r\n");
		builder.append("		function stop() {\r\n");
		builder.append("			clearInterval(timeout);\r\n");
		builder.append("			timeout = null;\r\n");
		builder.append("		}\r\n");
		builder.append("		if (timeout != null) stop();\r\n");
		// Polls every second. The first time the queue is found empty, the old div's forms are
		// queued. The next time it is empty, polling stops and the hidden original is removed.
		// Until then, the old div stays in the page.
		builder.append("		timeout = setInterval(function () {\r\n");
		builder.append("			if(swCtrl.removeElements.length == 0 && checked == false){\r\n");
		builder.append("				checked = true;\r\n");
		builder.append("				remove = [];\r\n");
		builder.append("				asis.find(\"form\").each(function(){\r\n");
		builder.append("					if(this.id){\r\n");
		builder.append("						remove.push(this.id);\r\n");
		builder.append("					} else {\r\n");
		builder.append("						if(!this.name){\r\n");
		builder.append("							return;\r\n");
		builder.append("						}\r\n");
		builder.append("						remove.push(this.name);\r\n");
		builder.append("					}\r\n");
		builder.append("				});\r\n");
		builder.append("				swCtrl.removeElement(remove, asis);\r\n");
		builder.append("			} else if(swCtrl.removeElements.length == 0 && checked == true){\r\n");
		builder.append("				stop();\r\n");
		builder.append("				asis.remove();\r\n");
		builder.append("			}\r\n");
		builder.append("		}, 1000);\r\n");
		builder.append("	}\r\n");
		builder.append("	this.paused = false;\r\n");
		builder.append("	this.pausedDiv = null;\r\n");
		// pause does nothing for a blank divid; otherwise it records which div is paused and sets
		// the shared flag.
		builder.append("	this.pause = function(divid){\r\n");
		builder.append("		if(isBlank(divid)) return;\r\n");
		builder.append("		swCtrl.paused = true;\r\n");
		builder.append("		swCtrl.pausedDiv = divid;\r\n");
		builder.append("	}\r\n");
		// resume clears the paused state only after a 1 s delay, not immediately.
		builder.append("	this.resume = function(){\r\n");
		builder.append("		setTimeout(function(){\r\n");
		builder.append("			swCtrl.paused = false;\r\n");
		builder.append("			swCtrl.pausedDiv = null;\r\n");
		builder.append("		}, 1000);\r\n");
		builder.append("	}\r\n");
		// destroy pauses the div first. After 1 s it removes the div (includeDiv true) or only
		// empties it, then 300 ms later calls resume, which waits another 1 s. The paused state
		// therefore lasts about 2.3 s in total.
		builder.append("	this.destroy = function(divid, includeDiv){\r\n");
		builder.append("		if(isBlank(divid)) return;\r\n");
		builder.append("		if(isBlank(includeDiv)) includeDiv = false;\r\n");
		builder.append("		var div = swQuery(\"#\"+divid);\r\n");
		builder.append("		swCtrl.pause(divid);\r\n");
		builder.append("		setTimeout(function(){\r\n");
		builder.append("			if(includeDiv){\r\n");
		builder.append("				div.remove();\r\n");
		builder.append("			} else {\r\n");
		builder.append("				div.empty();\r\n");
		builder.append("			}\r\n");
		builder.append("			setTimeout(function(){\r\n");
		builder.append("				swCtrl.resume();\r\n");
		builder.append("			}, 300);\r\n");
		builder.append("		}, 1000);\r\n");
		builder.append("	}\r\n");
		builder.append("	function isBlank(data) {\r\n");
		// The loose == "" test also treats false and 0 as blank, so a false includeDiv still ends
		// up false.
		builder.append("		if (typeof (data) == \"undefined\" || data == null || data == \"\") {\r\n");
		builder.append("			return true;\r\n");
		builder.append("		}\r\n");
		builder.append("		return false;\r\n");
		builder.append("	};\r\n");
		builder.append("}\r\n");
		builder.append("</script>\r\n");
		
		return builder.toString();
	}
}

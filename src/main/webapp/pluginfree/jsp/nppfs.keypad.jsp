<%-- The keypad's default image path (KeyPadSetting): every request goes to PluginFreeServlet as a keypad request. --%>
<jsp:forward page="/pluginfree/servlet"><jsp:param name="p" value="p"/></jsp:forward>

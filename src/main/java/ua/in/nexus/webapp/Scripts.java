/*
 * JavaScript snippets loaded into the WebView as javascript: URLs to wire page elements to the
 * Android bridge.
 */
package ua.in.nexus.webapp;

final public class Scripts {
	
	static final String JS_PREFIX = "javascript:";
	
	/**
	 * Only anchors present when this runs are rewired, so it must be loaded after the page; links
	 * whose rel is neither external nor internal keep their normal behaviour.
	 */
	public static final String HANDLE_URLS = JS_PREFIX + "var arr = document.getElementsByTagName(\"a\");" +
	"for(var i=0;i<arr.length; i++) {" +
	"var relAtr = arr[i].getAttribute(\"rel\");" +
	"if (relAtr == \"external\") {" +
	"arr[i].onclick=" +
	"function(event) {" +
	"event.preventDefault();" +
	"Android.viewExternalUrl(this.getAttribute(\"href\"));" +
	"}" +
	"} else if (relAtr == \"internal\"){" +
	"arr[i].onclick=" +
	"function(event) {" +
	"event.preventDefault();" +
	"Android.viewInternalUrl(this.getAttribute(\"href\"));" +
	"}" +
	"}" +
	"}";
	
	/**
	 * Three %s values in order: the select's element id, the option value to choose, and the text
	 * put into the jQuery-selected input named id + _sub_input. If no option value matches, the
	 * previous selection is cleared and no change event fires.
	 */
	public static final String SET_SELECT_OPT = JS_PREFIX + "var id = \"%s\";" +
	"var selectedID = \"%s\";" +
	"var selectedValue = \"%s\";" +
	"var s = document.getElementById(id);" +
	"var fake_input = $('#'+id+'_sub_input').val(selectedValue);" +
	"if (s.selectedIndex != -1) {" +
	"s.options[s.selectedIndex].selected = false;" +
	"};" +
	"for ( var i = 0; i < s.options.length; i++ ) {" +
	"if ( s.options[i].value == selectedID ) {" +
	"s.selectedIndex = i;" +
	"$(s).change();" +
	"break;" +
	"}" +
	"}";
	
	//sent when the page's Android.confirm is answered with OK
	public static final String CONFIRM_OK = JS_PREFIX + "onConfirmOk();";
}

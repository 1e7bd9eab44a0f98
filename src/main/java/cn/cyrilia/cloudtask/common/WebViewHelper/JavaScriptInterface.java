package cn.cyrilia.cloudtask.common.WebViewHelper;

/**
 * Night mode for web pages: JsCodeOfNightMode is a function that adds its css argument to the page as a
 * style sheet, CssCodeOfNightMode the dark style it is called with.
 */
public class JavaScriptInterface {

    public static final String JsCodeOfNightMode = "(function(css){var s=document.createElement('style');"
            + "s.innerHTML=css;(document.head||document.documentElement).appendChild(s);})";

    public static final String CssCodeOfNightMode = "html,body{background-color:#212121 !important}"
            + "*{background-color:transparent !important;color:#bdbdbd !important;border-color:#424242 !important}"
            + "a,a *{color:#64a0dc !important}";
}

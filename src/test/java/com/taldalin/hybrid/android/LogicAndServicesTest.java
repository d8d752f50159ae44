/*
 * Calls NativeBaseMethod's script-logic and typed-service entry points from a real page. Each test
 * writes small JavaScript files into the app's files folder under the prefix stored as
 * REMOTE_BZ_PREFIX, then calls the bridge methods directly and either reads the returned JSON or
 * waits for the javascript: url sent to the page. NativeBaseMethod keeps static state that
 * outlives a test, its services map and the json_str buffer, so setUp empties the map and the
 * param_cache test checks that the buffer is empty again afterwards.
 */
package com.taldalin.hybrid.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldalin.hybrid.plugin.NativeCallJS;
import com.taldalin.hybrid.util.CommUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Business logic files synced from REMOTE_BZ_PREFIX and the typed services, from a page. */
@RunWith(RobolectricTestRunner.class)
public class LogicAndServicesTest {

    private Page page;

    @Before
    public void setUp() throws Exception {
        // services are kept for the process, with the context of the test that made them
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(NativeBaseMethod.class, "services").clear();
        page = new Page();
        // Logic names are looked up under this prefix, so the test scripts go in the matching
        // logic folder below the files dir.
        CommUtil.setSharedPreference(page.activity, "REMOTE_BZ_PREFIX", "logic\\");
        File dir = new File(page.activity.getFilesDir(), "logic");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "gasPrice.js"));
        // gasPrice.js multiplies volume by price, rounds to two decimals and ends in an object
        // expression, which becomes the logic's result.
        out.write(("hint.hint('计算气费');"
                + "var total = data.volume * data.price;"
                + "({card: data.card, total: Math.round(total * 100) / 100, lines: [data.card, total]});")
                .getBytes("UTF-8"));
        out.close();
    }

    /** logic and bzLogic run the named file with the page's data, and param_cache feeds syncBzLogic. */
    @Test
    public void logicRunsTheSyncedFileWithThePagesData() throws Exception {
        // logic takes the data fields flat, beside the logic name: 12.5 * 3.2 = 40.0.
        JSONObject result = NativeBaseMethod.logic(page.webView, new JSONObject()
                .put("logic", "gasPrice").put("card", "0571").put("volume", 12.5).put("price", 3.2));
        assertEquals("0571", result.getString("card"));
        assertEquals(40.0, result.getDouble("total"), 0.001);

        JSONObject data = new JSONObject().put("card", "0572").put("volume", 2).put("price", 1.5);
        // bzLogic instead takes a JSON string with the data object nested inside it: 2 * 1.5 =
        // 3.0.
        result = NativeBaseMethod.bzLogic(page.webView, new JSONObject().put("logic", "gasPrice").put("data", data).toString());
        assertEquals(3.0, result.getDouble("total"), 0.001);

        String whole = new JSONObject().put("logic", "gasPrice").put("data", data).toString();
        // The same string is handed over in two pieces cut at character 10; param_cache joins
        // them, and syncBzLogic parses the whole.
        NativeBaseMethod.param_cache(page.webView, whole.substring(0, 10));
        NativeBaseMethod.param_cache(page.webView, whole.substring(10));
        assertEquals("0572", NativeBaseMethod.syncBzLogic(page.webView).getString("card"));
        // Running the cached request leaves the buffer empty, so the next param_cache call starts
        // fresh.
        assertEquals("", NativeBaseMethod.json_str);
    }

    /** logicWithHint runs the logic off the UI thread and hands the outcome, or for backresult 0 none, to the page's callback. */
    @Test
    public void logicWithHintCallsThePageBack() throws Exception {
        // The callback is given here with "()" and later without; both lead to a url starting
        // javascript:priced(.
        NativeBaseMethod.logicWithHint(page.webView, new JSONObject().put("logic", "gasPrice")
                .put("callback", "priced()").put("backresult", 1)
                .put("data", new JSONObject().put("card", "0573").put("volume", 10).put("price", 2).toString()));

        // The url ends in ");", so removing the prefix and the last two characters leaves the JSON
        // answer, whose result field is itself a JSON string: 10 * 2 = 20.0.
        String url = page.awaitUrl("javascript:priced(");
        JSONObject answer = new JSONObject(url.substring("javascript:priced(".length(), url.length() - 2));
        assertEquals("ok", answer.getString("state"));
        assertEquals(20.0, new JSONObject(answer.getString("result")).getDouble("total"), 0.001);

        // backresult 0: the page is only told that the logic ran
        NativeBaseMethod.logicWithHint(page.webView, new JSONObject().put("logic", "gasPrice")
                .put("callback", "priced").put("backresult", 0)
                .put("data", new JSONObject().put("card", "0573").put("volume", 1).put("price", 2).toString()));
        assertEquals("javascript:priced();", page.awaitUrl("javascript:priced()"));
    }

    /** syncLogic takes its data from param_cache, runSyncLogic from organizeJSON's row and devices. */
    @Test
    public void cachedAndOrganizedParamsReachTheLogic() throws Exception {
        // The two chunks join to {"card":"0574","volume":4,"price":2.5}, which syncLogic uses as
        // the data: 4 * 2.5 = 10.
        NativeBaseMethod.param_cache(page.webView, "{\"card\":\"0574\",");
        NativeBaseMethod.param_cache(page.webView, "\"volume\":4,\"price\":2.5}");
        NativeBaseMethod.syncLogic(page.webView, new JSONObject().put("logic", "gasPrice")
                .put("callback", "priced").put("backresult", 1));
        String url = page.awaitUrl("javascript:priced(");
        // The result is carried inside the answer as a string, so its quotes appear
        // backslash-escaped in the url.
        assertTrue(url, url.contains("\\\"total\\\":10"));

        FileOutputStream out = new FileOutputStream(new File(page.activity.getFilesDir(), "logic/devices.js"));
        out.write("({card: data.row.card, devices: data.row.f_devices.length})".getBytes("UTF-8"));
        out.close();
        // organizeJSON builds a request in steps: isStart begins it, each isDevice call adds a
        // device, and isJSON supplies the row and answers code 200.
        NativeBaseMethod.organizeJSON(page.webView, new JSONObject().put("isStart", true));
        NativeBaseMethod.organizeJSON(page.webView, new JSONObject().put("isDevice", true).put("device", "{\"id\":1}"));
        NativeBaseMethod.organizeJSON(page.webView, new JSONObject().put("isDevice", true).put("device", "{\"id\":2}"));
        assertEquals(200, NativeBaseMethod.organizeJSON(page.webView, new JSONObject().put("isJSON", true)
                .put("jsonstr", "{\"row\":{\"card\":\"0575\"}}")).getInt("code"));
        // devices.js reads the row's card and its f_devices list, so a count of 2 shows both
        // devices were attached to the row.
        NativeBaseMethod.runSyncLogic(page.webView, new JSONObject().put("logic", "devices")
                .put("callback", "listed").put("backresult", 1));
        url = page.awaitUrl("javascript:listed(");
        JSONObject answer = new JSONObject(url.substring("javascript:listed(".length(), url.length() - 2));
        JSONObject result = new JSONObject(answer.getString("result"));
        assertEquals("0575", result.getString("card"));
        assertEquals(2, result.getInt("devices"));
    }

    /** _executeTask and simpleTask find service.<Type>Service by the type; path resolves app folders. */
    @Test
    public void typedTasksReachTheirService() throws Exception {
        JSONObject result = NativeBaseMethod._executeTask(page.webView, new JSONObject().put("type", "path")
                .put("data", new JSONObject().put("root", "www").put("file", "index.html")));
        assertEquals("file://" + page.activity.getFilesDir() + "/www/index.html", result.getString("path"));
        // path called directly must give exactly the same JSON as the typed task.
        assertEquals(result.toString(), NativeBaseMethod.path(page.webView,
                new JSONObject().put("root", "www").put("file", "index.html")).toString());

        // The callback is a format string, and its %s receives the result JSON.
        NativeBaseMethod.simpleTask(page.webView, new JSONObject().put("type", "path")
                .put("data", new JSONObject().put("root", "db")).put("hint", new org.json.JSONArray().put("查找").put(JSONObject.NULL).put("失败"))
                .put("callback", "javascript:found(%s)"));
        String url = page.awaitUrl("javascript:found(");
        // This call is made before the found url is parsed; its reply goes to HostApp.__call__
        // under the id "f0" given to NativeCallJS.
        NativeBaseMethod._executeAsyncTask(page.webView, new JSONObject().put("type", "path")
                .put("data", new JSONObject().put("root", "www")), new NativeCallJS(page.webView, "f0"));
        assertTrue(page.awaitUrl("javascript:HostApp.__call__(\"f0\"").contains("\"code\":200"));
        // Here the url ends only in ")", so one character is dropped; the db root resolves to the
        // folder that holds hybrid.db, with a trailing slash.
        String path = new JSONObject(url.substring("javascript:found(".length(), url.length() - 1)).getString("path");
        assertEquals("file://" + page.activity.getDatabasePath("hybrid.db").getParent() + "/", path);
    }

    /** Error paths: an unknown logic, a logic with no result, an unknown service type, an unknown folder. */
    @Test
    public void unknownLogicAndServiceAreReported() throws Exception {
        JSONObject error = NativeBaseMethod.logic(page.webView, new JSONObject().put("logic", "noSuchLogic"));
        assertEquals("nok", error.getString("state"));
        // The error message names the missing file, which is the logic name with .js added.
        assertTrue(error.getString("err_msg"), error.getString("err_msg").contains("noSuchLogic.js"));

        FileOutputStream out = new FileOutputStream(new File(page.activity.getFilesDir(), "logic/silent.js"));
        // A script that ends in a statement rather than an expression yields no result, and logic
        // reports that as nok too.
        out.write("var x = 1;".getBytes("UTF-8"));
        out.close();
        assertEquals("nok", NativeBaseMethod.logic(page.webView, new JSONObject().put("logic", "silent")).getString("state"));

        try {
            NativeBaseMethod._executeTask(page.webView, new JSONObject().put("type", "noSuch").put("data", new JSONObject()));
            fail();
        } catch (ClassNotFoundException e) {
            // The service class is the type with its first letter upper-cased plus "Service", in
            // the service package, so noSuch becomes NoSuchService.
            assertEquals("com.taldalin.hybrid.service.NoSuchService", e.getMessage());
        }
        // An unknown root is answered with code 500, not an exception.
        assertEquals(500, NativeBaseMethod.path(page.webView, new JSONObject().put("root", "sd")).getInt("code"));
    }
}

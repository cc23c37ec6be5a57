/*
 * JUnit tests that drive UnicomUtil's private static steps by reflection and check what
 * ServicesStub, running in the same JVM, recorded. start() runs once before any test, launching
 * the server and calling setCookieStore for all tests. The stub's comments, sms and count lists
 * are shared across tests in any order, so checks read the last entry or compare before and after
 * values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jayway.jsonpath.JsonPath;
import java.lang.reflect.Method;
import java.util.HashMap;
import org.apache.http.impl.client.BasicCookieStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each job of UnicomUtil against the stand-in in stubs/, started here; main's steps are called as main calls them. */
public class UnicomUtilTest {
    static final String MOBILE = "18612345678", PASSWORD = "123456";

    @BeforeClass
    public static void start() throws Exception {
        // main returns once the server is started, and the server keeps serving from its own
        // threads.
        ServicesStub.main(new String[] {MOBILE, PASSWORD});
        call("setCookieStore");
    }

    /**
     * Takes the first declared method with that name whatever its parameters, so overloads are not
     * told apart. invoke with a null receiver works only for static methods.
     */
    static Object call(String name, Object... args) throws Exception {
        for (Method method : UnicomUtil.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void loginCheck() throws Exception {
        assertTrue((Boolean) call("checkLogin", MOBILE, PASSWORD));
        assertFalse((Boolean) call("checkLogin", MOBILE, "wrong"));
    }

    /**
     * The last stored comment is this call's only while no other request adds one in between.
     */
    static String commentPosted(String content) throws Exception {
        assertTrue((Boolean) call("loginAndComment", MOBILE, PASSWORD, content));
        return ServicesStub.comments.get(ServicesStub.comments.size() - 1);
    }

    @Test
    public void autoComment() throws Exception {
        // A missing #春节# tag is prepended, an existing one is kept, and null posts the default
        // greeting.
        assertEquals("#春节#text", commentPosted("text"));
        assertEquals("#春节#once", commentPosted("#春节#once"));
        assertEquals("#春节#祝福大家新年快乐，合家安康~~~！", commentPosted(null));
        int posted = ServicesStub.comments.size();
        // A failed login must post nothing, so the stored count stays unchanged.
        assertFalse((Boolean) call("loginAndComment", MOBILE, "wrong", "text"));
        assertEquals(posted, ServicesStub.comments.size());
    }

    @Test
    public void smsAlert() throws Exception {
        call("sendMsg", MOBILE);
        assertEquals(MOBILE, ServicesStub.sms.get(ServicesStub.sms.size() - 1));
    }

    @Test
    public void countPoll() throws Exception {
        // The stub adds one to count every second, so the read total can only be bounded between
        // the before and after values.
        int before = ServicesStub.count.get();
        String json = HttpClientUtil.sendByPost("https://club.10010.com/api/pub/comments/b1967ccab56c4c44a7e2a8fb9aedd225", "");
        int count = JsonPath.read(json, "$.data.totalcount");
        assertTrue(before <= count && count <= ServicesStub.count.get());
    }

    @Test
    public void notSuccessIsNull() throws Exception {
        // No context matches this path, so the server answers not found, which httpClientPost
        // turns into null.
        assertNull(HttpClientUtil.httpClientPost("https://club.10010.com/api/none", new HashMap<String, String>(), new BasicCookieStore()));
    }
}

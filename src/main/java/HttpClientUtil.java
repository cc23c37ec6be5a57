/*
 * Static helpers that POST either a raw string body or a UTF-8 form to a URL and return the
 * response body as UTF-8 text. Each call builds its own client and closes it before returning, so
 * no connection state outlives a call. The only state carried between calls is the caller's
 * CookieStore passed to httpClientPost.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

    /**
     * True only for a non-null string of length one or more; a string of spaces counts as not
     * empty.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static String sendByPost(String url, String body) throws IOException {
        return sendByPost(url, body, "application/x-www-form-urlencoded");
    }

    /**
     * 以指定类型POST请求体(UTF-8)，返回响应内容
     */
    public static String sendByPost(String url, String body, String contentType) throws IOException {
        HttpPost post = new HttpPost(url);
        // The charset is attached to the content type, so the header reads, for example,
        // application/x-www-form-urlencoded; charset=UTF-8 and the body is encoded in UTF-8.
        post.setEntity(new StringEntity(body, ContentType.create(contentType, StandardCharsets.UTF_8)));
        // createSystem applies JVM system properties such as proxy and trust store settings. The
        // status code is not checked, so an error page's body is returned like any other.
        try (CloseableHttpClient client = HttpClients.createSystem()) {
            return EntityUtils.toString(client.execute(post).getEntity(), StandardCharsets.UTF_8);
        }
    }

    /**
     * 以表单POST参数(UTF-8)，携带并保存cookie；响应不成功时返回null
     */
    public static String httpClientPost(String url, Map<String, String> params, CookieStore cookieStore) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        // Cookies the server sets go into the caller's store and are sent again on later calls
        // given the same store; the response closes before the client.
        try (CloseableHttpClient client = HttpClients.custom().useSystemProperties().setDefaultCookieStore(cookieStore).build();
             CloseableHttpResponse response = client.execute(post)) {
            // Integer division keeps only the status class: 200 to 299 give 2, while 302 or 404
            // return null.
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                return null;
            }
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}

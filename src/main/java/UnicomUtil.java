import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class UnicomUtil {
    /**
     * 配置cookie
     */
    private static CookieStore cookieStore = new BasicCookieStore();

    //发送短信和自动评论的楼层
    private static List<Integer> countList = new ArrayList<Integer>() {
        {
            add(388);
            add(888);
            add(1819);
            add(8888);
        }
    };

    public static void main(String args[]) throws Exception {
        //设置手机号码
        String mobile = inputMobile();
        System.out.println(">>>>>>>>>>>>>当前设置手机号码:" + mobile);

        //设置服务密码
        String password = inputPwd();
        setCookieStore();
        if (!checkLogin(mobile, password)) {
            JOptionPane.showMessageDialog(null, "手机与服务密码错误！");
            return;
        }
        String content = inputContent();
        System.out.println(">>>>>>>>>>>>>当前设置评论内容:" + content);
        String inputCount = JOptionPane.showInputDialog(null, "请输入提前多少条评论发送短信(2~20)");
        int advanceCount = 0;
        try {
            int parsedCount = Integer.parseInt(inputCount);
            if (parsedCount > 1 && parsedCount <= 50) {
                advanceCount = parsedCount;
            } else {
                System.out.println(">>>>>>>>>>>>>当前设置条数:" + parsedCount + "不是很合理，所以为你设置默认值:" + 20 + "条");
                advanceCount = 20;
            }
        } catch (NumberFormatException e) {
            System.err.println("!!!!!!!!!!!!!不是设置数字,已设置默认值:" + 20 + "条");
            advanceCount = 20;
        }
        System.out.println(">>>>>>>>>>>>>当前提前条数:" + advanceCount);
        int targetCount = 0;
        boolean msgFlag = false;
        boolean commentFlag = false;
        while (true) {
            try {
                String url = "https://club.10010.com/api/pub/comments/b1967ccab56c4c44a7e2a8fb9aedd225";
                String json = HttpClientUtil.sendByPost(url, "");
                int count = JsonPath.read(json, "$.data.totalcount");
                int curCount = count + advanceCount;
                if (count < targetCount) {
                    System.err.println("!!!!!!!!!!!!!当前评论:" + count + "条");
                } else {
                    msgFlag = false;
                    System.out.println(">>>>>>>>>>>>>当前评论:" + count + "条");
                }
                if (countList.contains(curCount) && !msgFlag) {
                    targetCount = curCount;
                    System.err.println("!!!!!!!!!!!!!已到楼层附近:" + count + "条");
                    sendMsg(mobile);
                    msgFlag = true;
                }
                //下一条评论正好是目标楼层时自动登录并评论
                if (countList.contains(count + 1) && !commentFlag) {
                    if (loginAndComment(mobile, password, content)) {
                        commentFlag = true;
                    }
                }
                Thread.sleep(700L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String inputContent() {
        String content = JOptionPane.showInputDialog(null, "请输入自动发表的评论内容(50字内)");
        if (HttpClientUtil.isNotEmpty(content) && content.length() > 50) {
            JOptionPane.showMessageDialog(null, "评论内容过长！请重新输入");
            return inputContent();
        }
        return content;
    }

    private static String inputMobile() {
        String mobile = JOptionPane.showInputDialog(null, "请输入手机号码");
        if (!HttpClientUtil.isNotEmpty(mobile)) {
            JOptionPane.showMessageDialog(null, "手机号码不能为空");
            return inputMobile();
        }
        return mobile;
    }

    private static String inputPwd() {
        String password = JOptionPane.showInputDialog(null, "请输入服务密码");
        if (!HttpClientUtil.isNotEmpty(password)) {
            JOptionPane.showMessageDialog(null, "服务密码不能为空");
            return inputPwd();
        }
        return password;
    }

    private static String getLoginCode(String mobile, String password) {
        System.out.println("mobile = " + mobile);
        String url = "https://uac.10010.com/oauth2/new_auth?req_time=" + System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("app_code", "ECS-CLUB10");
        map.put("user_id", mobile);
        map.put("user_pwd", password);
        map.put("user_type", "01");
        map.put("pwd_type", "01");
        map.put("display", "web");
        map.put("response_type", "code");
        map.put("redirect_uri", "https://club.10010.com/index.html");
        map.put("is_check", "1");
        try {
            String ret = HttpClientUtil.httpClientPost(url, map, cookieStore);
            System.out.println(ret);
            if (ret == null) {
                return null;
            }
            return JsonPath.read(ret, "$.code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean checkLogin(String mobile, String password) {
        String loginCode = getLoginCode(mobile, password);
        return loginCode != null;
    }

    private static boolean loginAndComment(String mobile, String password, String content) {
        String loginCode = getLoginCode(mobile, password);
        if (loginCode != null) {
            String accessToken = getAccessToken(loginCode);
            if (accessToken != null) {
                if (content == null) {
                    content = "#春节#祝福大家新年快乐，合家安康~~~！";
                } else if (!content.startsWith("#春节#")) {
                    content = "#春节#" + content;
                }
                return comment(content, accessToken);
            }
        }
        return false;
    }

    private static boolean comment(String content, String accessToken) {
        String url = "https://club.10010.com/api/pub/comment";
        Map<String, String> map = new HashMap<String, String>();
        map.put("con", content);
        map.put("accesstoken", accessToken);
        map.put("needfloor", "true");
        map.put("pubcode", "b1967ccab56c4c44a7e2a8fb9aedd225");
        try {
            String ret = HttpClientUtil.httpClientPost(url, map, cookieStore);
            System.out.println(ret);
            if (ret == null) {
                return false;
            }
            Object code = JsonPath.read(ret, "$.code");
            if (!"100".equals(code)) {
                return false;
            }
            System.out.println("!!!!!!!!!!!!!!自动评论成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private static String getAccessToken(String code) {
        String url = "https://club.10010.com/api/member/channellogin";
        Map<String, String> map = new HashMap<String, String>();
        map.put("ticket", code);
        map.put("channel", "ecs");
        try {

            String ret = HttpClientUtil.httpClientPost(url, map, cookieStore);
            System.out.println(ret);
            if (ret == null) {
                return null;
            }
            return JsonPath.read(ret, "$.data.accesstoken");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void setCookieStore() {
        String key = "ckuuid";
        String value = "YOUR_CKUUID";
        BasicClientCookie cookie = new BasicClientCookie(key, value);
        cookie.setDomain(".uac.10010.com");
        cookie.setPath("/");
        cookie.setSecure(false);
        cookieStore.addCookie(cookie);
    }

    private static void sendMsg(String mobile) {
        String url = "https://vip.17wo.cn/api/user/codex";
        try {
            // 转义后再拼入JSON
            String safeMobile = mobile.replace("\\", "\\\\").replace("\"", "\\\"");
            String json = HttpClientUtil.sendByPost(url, "{\"mobile\":\"" + safeMobile + "\"}", "application/json");
            Boolean status = JsonPath.read(json, "$.meta.success");
            if (status) {
                System.out.println(">>>>>>>>>>>>>>已发送短信");
            } else {
                System.err.println("=============短信发送失败==============");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("=============短信发送失败==============");
        }
    }
}

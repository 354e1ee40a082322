/*
 * Builds a default icon URL for a group from its sport type code, picking one of a fixed number of
 * image variants per sport by the group id. getIconByType maps the code to a name prefix and a
 * variant count. getSportUrl then joins BASE_URL, the prefix, a 1-based variant number and the
 * .png suffix.
 */
package com.calrafen.tools;

public class DefaultIconUtil {

    public static final String BASE_URL = "http://icons.example/yyd_";

    /**
     * Unknown type codes fall to the "other" set, which has two variants. Example: type 2 with
     * groupID 10 gives 10 % 7 = 3, so the URL is BASE_URL followed by football_4.png.
     */
    public static String getIconByType(int type, long groupID) {
        String url = "";
        switch (type) {
            case 2:  //足球
                url = getSportUrl("football", (int) (groupID % 7));
                break;
            case 1: //羽毛球
                url = getSportUrl("badminton", (int) (groupID % 5));
                break;
            case 4: //网球
                url = getSportUrl("tennis", (int) (groupID % 9));
                break;
            case 8: //乒乓球
                // From this case on, the cast binds before %, so groupID is narrowed to int first
                // and only then reduced; the three cases above reduce the long first.
                url = getSportUrl("pingpong", (int) groupID % 5);
                break;
            case 32: //篮球
                url = getSportUrl("baskball", (int) groupID % 9);
                break;
            case 102: //高尔夫
                url = getSportUrl("golf", (int) groupID % 3);
                break;
            case 16: //保龄球
                url = getSportUrl("bowling", (int) groupID % 3);
                break;
            case 126://桌球
                url = getSportUrl("pool", (int) groupID % 4);
                break;
            case 99:  //健身
                url = getSportUrl("gym", (int) groupID % 4);
                break;
            case 66://自行车
                url = getSportUrl("bike", (int) groupID % 6);
                break;
            case 68://岩壁攀岩
                url = getSportUrl("climbing", (int) groupID % 6);
                break;
            case 64://游泳
                url = getSportUrl("swimming", (int) groupID % 3);
                break;
            case 65://跑步
                url = getSportUrl("running", (int) groupID % 5);
                break;
            case 67://瑜伽
                url = getSportUrl("yoga", (int) groupID % 5);
                break;
            default:
                url = getSportUrl("other", (int) groupID % 2);
                break;
        }
        return url;
    }

    private static String getSportUrl(String pre, int random) {
        StringBuilder builder = new StringBuilder(BASE_URL + pre);
        builder.append("_");
        // Adds one so that a remainder in 0..count-1 becomes a variant number from 1 to count.
        builder.append(random + 1);
        builder.append(".png");
        return builder.toString();
    }
}

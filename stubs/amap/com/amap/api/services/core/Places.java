// Stand-in data for the AMap search service: a small list of well-known places in each city the server offers that POI search, input tips and routes are computed from.
package com.amap.api.services.core;

import java.util.Arrays;
import java.util.List;

public final class Places {

    public static final class Place {
        public final String name;
        public final String address;
        public final String city;
        public final LatLonPoint point;

        Place(String name, String address, String city, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.city = city;
            this.point = new LatLonPoint(latitude, longitude);
        }
    }

    /**
     * Arrays.asList gives a fixed-size list, so add or remove on it throws
     * UnsupportedOperationException.
     */
    public static final List<Place> ALL = Arrays.asList(
            new Place("天安门广场", "东长安街", "北京市", 39.903740, 116.397827),
            new Place("故宫博物院", "景山前街4号", "北京市", 39.916345, 116.397155),
            new Place("国家大剧院", "西长安街2号", "北京市", 39.903330, 116.389557),
            new Place("前门大街", "前门大街", "北京市", 39.896133, 116.398032),
            new Place("王府井百货大楼", "王府井大街255号", "北京市", 39.914257, 116.411019),
            new Place("北京站", "毛家湾胡同甲13号", "北京市", 39.902779, 116.427170),
            new Place("北京西站", "莲花池东路118号", "北京市", 39.894919, 116.321592),
            new Place("北京南站", "永外大街车站路12号", "北京市", 39.865195, 116.378545),
            new Place("西单大悦城", "西单北大街131号", "北京市", 39.910740, 116.373420),
            new Place("北海公园", "文津街1号", "北京市", 39.925450, 116.389390),
            new Place("南锣鼓巷", "南锣鼓巷", "北京市", 39.937074, 116.403090),
            new Place("天坛公园", "天坛东里甲1号", "北京市", 39.882216, 116.406568),
            new Place("三里屯太古里", "三里屯路19号", "北京市", 39.933541, 116.454120),
            new Place("国贸商城", "建国门外大街1号", "北京市", 39.909060, 116.460630),
            new Place("国家体育场", "国家体育场南路1号", "北京市", 39.992857, 116.396339),
            new Place("北京大学", "颐和园路5号", "北京市", 39.992894, 116.305900),
            new Place("颐和园", "新建宫门路19号", "北京市", 39.999982, 116.275461),
            new Place("首都国际机场T3航站楼", "首都机场路", "北京市", 40.052926, 116.611497),
            new Place("外滩", "中山东一路", "上海市", 31.240300, 121.490520),
            new Place("南京路步行街", "南京东路", "上海市", 31.235600, 121.479900),
            new Place("人民广场", "人民大道", "上海市", 31.232480, 121.475280),
            new Place("豫园", "福佑路168号", "上海市", 31.227226, 121.492140),
            new Place("新天地", "太仓路181弄", "上海市", 31.219570, 121.475400),
            new Place("东方明珠广播电视塔", "世纪大道1号", "上海市", 31.239689, 121.499755),
            new Place("上海中心大厦", "银城中路501号", "上海市", 31.233500, 121.505600),
            new Place("静安寺", "南京西路1686号", "上海市", 31.223360, 121.445640),
            new Place("上海站", "秣陵路303号", "上海市", 31.249580, 121.455720),
            new Place("上海虹桥站", "申贵路1500号", "上海市", 31.194150, 121.320460),
            new Place("上海浦东国际机场", "启航路900号", "上海市", 31.151100, 121.799800),
            new Place("广州站", "环市西路159号", "广州市", 23.149010, 113.257050),
            new Place("广州东站", "林和西路1号", "广州市", 23.150640, 113.324970),
            new Place("广州南站", "石壁街道南站北路", "广州市", 22.988700, 113.269400),
            new Place("广州塔", "阅江西路222号", "广州市", 23.106430, 113.324520),
            new Place("北京路步行街", "北京路", "广州市", 23.125180, 113.269950),
            new Place("沙面", "沙面大街", "广州市", 23.107900, 113.243900),
            new Place("广州白云国际机场", "机场路", "广州市", 23.392400, 113.298800),
            new Place("深圳站", "建设路1003号", "深圳市", 22.531900, 114.117400),
            new Place("深圳北站", "致远中路28号", "深圳市", 22.609700, 114.029200),
            new Place("华强北步行街", "华强北路", "深圳市", 22.546200, 114.085200),
            new Place("世界之窗", "深南大道9037号", "深圳市", 22.536200, 113.973300),
            new Place("深圳湾公园", "滨海大道", "深圳市", 22.516900, 113.950800),
            new Place("深圳宝安国际机场", "机场道", "深圳市", 22.639300, 113.810800),
            new Place("重庆北站", "昆仑大道", "重庆市", 29.609200, 106.551200),
            new Place("重庆西站", "同兴路", "重庆市", 29.507500, 106.434400),
            new Place("解放碑", "民族路", "重庆市", 29.557300, 106.577000),
            new Place("洪崖洞", "嘉陵江滨江路88号", "重庆市", 29.563200, 106.579100),
            new Place("朝天门广场", "朝东路", "重庆市", 29.565100, 106.587800),
            new Place("重庆江北国际机场", "机场路", "重庆市", 29.719200, 106.641600),
            new Place("成都站", "二环路北二段", "成都市", 30.696800, 104.073400),
            new Place("成都东站", "邛崃山路333号", "成都市", 30.630100, 104.141000),
            new Place("天府广场", "人民南路一段", "成都市", 30.657400, 104.065900),
            new Place("春熙路", "春熙路", "成都市", 30.655300, 104.080300),
            new Place("宽窄巷子", "长顺上街127号", "成都市", 30.663900, 104.053900),
            new Place("武侯祠", "武侯祠大街231号", "成都市", 30.646200, 104.047800),
            new Place("成都双流国际机场", "机场路", "成都市", 30.578500, 103.947100),
            new Place("杭州东站", "天城路1号", "杭州市", 30.290900, 120.212700),
            new Place("杭州站", "环城东路1号", "杭州市", 30.243700, 120.182100),
            new Place("断桥残雪", "北山街", "杭州市", 30.258800, 120.151500),
            new Place("雷峰塔", "南山路15号", "杭州市", 30.231300, 120.148800),
            new Place("灵隐寺", "法云弄1号", "杭州市", 30.241200, 120.101200),
            new Place("杭州萧山国际机场", "萧山区空港大道", "杭州市", 30.234800, 120.434000));

    private Places() {
    }

    /** Straight-line (haversine) distance in metres. */
    public static double distance(LatLonPoint from, LatLonPoint to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // With 6371000 m as the Earth's radius, two points on one meridian one degree of latitude
        // apart come out about 111195 m apart (6371000 × π / 180).
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Whether the place is in the city; "北京" and "北京市" name the same city. */
    public static boolean inCity(Place place, String city) {
        return trimCity(place.city).equals(trimCity(city));
    }

    private static String trimCity(String city) {
        // Only one trailing 市 is dropped, so "北京市" becomes "北京", and a null city throws
        // NullPointerException.
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }
}

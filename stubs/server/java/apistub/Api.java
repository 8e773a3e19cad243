// Stand-in for the app's API server, for local runs and tests: the endpoints, working on the in-memory Store.
package apistub;

import apistub.ApiServer.ApiError;
import apistub.ApiServer.Call;
import apistub.ApiServer.Route;
import apistub.Store.Comment;
import apistub.Store.Day;
import apistub.Store.Demand;
import apistub.Store.Device;
import apistub.Store.Feedback;
import apistub.Store.Message;
import apistub.Store.Order;
import apistub.Store.Reply;
import apistub.Store.Room;
import apistub.Store.TimeDiscount;
import apistub.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static apistub.Json.arr;
import static apistub.Json.map;
import static apistub.Json.obj;

/**
 * Error codes: 1001 login failed, 1002 ticket missing or unknown (the app logs out), 2001 order
 * action not possible, 2002 order already handled, 2003 no such order, -1 no such demand, -2
 * demand already taken, -3 no room fits the demand, -5 room does not fit the demand, -6 price
 * not accepted, 400 bad argument, 403 another user's data, 404 not found.
 */
final class Api {
    private static final Map<Integer, String> ORDER_STATES = Map.of(
            1, "待确认", 7, "待付款", 2, "待入住", 3, "入住中", 8, "入住完成", 4, "待评价", 9, "已失效");

    private final Store db;

    Api(Store db) {
        this.db = db;
    }

    List<Route> routes() {
        return List.of(
                new Route("GET", "mobile/([^/]+)/authcode", false, this::authCode),
                new Route("POST", "users", false, this::login),
                new Route("POST", "users/login", false, this::mobileLogin),
                new Route("GET", "roomlist", true, this::roomCache),
                new Route("GET", "roomupdateinfo/landlord/(\\d+)", true, this::roomCacheChanged),
                new Route("GET", "landlord/(\\d+)/online/roomlist\\.json", true, this::roomList),
                new Route("GET", "landlord/room/info/(\\d+)/onOffLine", true, this::onOffLine),
                new Route("GET", "landlord/room/info/(\\d+)/roomDetail", true, this::roomDetail),
                new Route("GET", "landlord/calendar/(\\d+)/price\\.json", true, this::calendar),
                new Route("POST", "landlord/room/info/(\\d+)/update/calprice", true, this::updateCalendar),
                new Route("GET", "room/(\\d+)/modify_price\\.json", true, this::modifyPrice),
                new Route("GET", "getorderlist", true, c -> orderList(c, c.num("state", 5))),
                new Route("GET", "bookorderlist", true, c -> orderList(c, c.num("orderStateType", 5))),
                new Route("PUT", "bookorder/(\\d+)", true, this::handleOrder),
                new Route("POST", "bookorder", true, this::bookRoom),
                new Route("GET", "gotoreview/(\\d+)", true, this::askReview),
                new Route("GET", "order/getOrderDetail/(\\d+)", true, this::orderDetail),
                new Route("POST", "order/updateOrderDetailRemarks/(\\d+)", true, this::orderRemarks),
                new Route("GET", "demand/list/(\\d+)", true, this::demandList),
                new Route("GET", "demand/room/list/(\\d+)", true, this::demandRooms),
                new Route("GET", "demand/accept", true, this::acceptDemand),
                new Route("POST", "demand", true, this::publishDemand),
                new Route("GET", "comments/(\\d+)", true, this::comments),
                new Route("POST", "comments/replyComment", false, this::replyComment),
                new Route("GET", "comments/deleteComment", false, this::deleteReply),
                new Route("POST", "im/messages", true, this::sendMessage),
                new Route("GET", "im/messages", true, this::receiveMessages),
                new Route("POST", "feedback", true, this::feedback),
                new Route("GET", "appversions", false, this::appVersions),
                new Route("GET", "appids", false, this::appIds),
                new Route("GET", "devices/initializeDeviceData\\.json", true, this::deviceData),
                new Route("POST", "device/getui", false, c -> registerToken(c, 0)),
                new Route("POST", "device/user/(\\d+)/getui", true, c -> registerToken(c, self(c, 1).userId)),
                new Route("POST", "device/unbind", false, this::unbindToken));
    }

    // ---- login -----------------------------------------------------------------------------

    private JsonElement authCode(Call c) {
        String mobile = c.path.group(1);
        errorIf(Store.find(db.users, u -> mobile.equals(u.mobile)) == null, 400, "该手机号未注册");
        String code = db.newAuthCode(mobile);
        System.out.println("[apistub] SMS to " + mobile + ": authcode " + code + " (valid 5 minutes)");
        return obj("mobile", mobile, "expiresIn", 300);
    }

    private JsonElement login(Call c) {
        errorIf(!"login".equals(c.str("act")), 400, "不支持的操作: " + c.str("act"));
        JsonObject credentials = Json.child(c.args, "user");
        String name = Json.str(credentials, "userName");
        String password = Json.str(credentials, "passWord");
        User user = Store.find(db.users, u -> u.userName.equals(name));
        errorIf(user == null || !user.passWord.equals(password), 1001, "账号或者密码错误");
        return arr(userJson(user, db.newTicket(user)));
    }

    private JsonElement mobileLogin(Call c) {
        String mobile = c.need("mobile");
        Store.Code code = db.authCodes.get(mobile);
        boolean valid = code != null && code.expiresAt() > System.currentTimeMillis() && code.code().equals(c.str("authCode"));
        errorIf(!valid, 1001, "验证码错误或已过期");
        db.authCodes.remove(mobile);
        User user = Store.find(db.users, u -> mobile.equals(u.mobile));
        return arr(userJson(user, db.newTicket(user)));
    }

    private static JsonObject userJson(User u, String ticket) {
        return obj("userId", u.userId, "ticket", ticket, "userType", u.userType, "userName", u.userName,
                "nickName", u.nickName, "realName", u.realName, "mobile", u.mobile,
                "userHeadImageUrl", u.userHeadImageUrl);
    }

    // ---- rooms -----------------------------------------------------------------------------

    /** Background room cache: all of the landlord's rooms with their state. */
    private JsonElement roomCache(Call c) {
        List<JsonObject> rooms = new ArrayList<>();
        for (Room r : db.roomsOf(c.user.userId)) {
            rooms.add(obj("id", r.id, "name", r.name, "cityId", r.cityId, "cityName", r.cityName,
                    "dayPrice", r.dayPrice, "districtId", r.districtId, "districtName", r.districtName,
                    "imageUrl", r.imageUrl, "showAddress", r.showAddress, "roomtype", r.roomtype,
                    "leasetype", r.leasetype, "url", r.url, "state", r.state));
        }
        return obj("timestamp", roomStamp(c.user), "room_array", rooms);
    }

    private JsonElement roomCacheChanged(Call c) {
        long stamp = roomStamp(self(c, 1));
        return obj("existUpdate", stamp > c.num("timestamp", 0), "timestamp", stamp);
    }

    private long roomStamp(User landlord) {
        long stamp = 0;
        for (Room r : db.roomsOf(landlord.userId)) {
            stamp = Math.max(stamp, r.updatedAt);
        }
        return stamp;
    }

    /** type 0 online, 1 offline, 2 other (missing type: online). */
    private JsonElement roomList(Call c) {
        List<Room> mine = db.roomsOf(self(c, 1).userId);
        int type = (int) c.num("type", 0);
        List<Room> selected = new ArrayList<>();
        int[] counts = new int[3];
        for (Room r : mine) {
            counts[typeOf(r)]++;
            if (typeOf(r) == type) {
                selected.add(r);
            }
        }
        return obj("roomOnlineCount", counts[0], "roomOfflineCount", counts[1], "roomOtherCount", counts[2],
                "room_count", selected.size(), "room_array", map(page(selected, c, 20), Api::roomJson));
    }

    private static int typeOf(Room r) {
        return switch (r.state) {
            case "online" -> 0;
            case "offline" -> 1;
            default -> 2;
        };
    }

    private static String stateDesc(Room r) {
        return switch (r.state) {
            case "online" -> "在线";
            case "offline" -> "已下线";
            default -> r.stateDesc != null ? r.stateDesc : "审核中";
        };
    }

    /** The button a room offers: 2 take offline (online rooms), 1 put online (offline rooms), 0 none. */
    private static int onlineButtonType(Room r) {
        return switch (r.state) {
            case "online" -> 2;
            case "offline" -> 1;
            default -> 0;
        };
    }

    /** A room as RoomSimpleInfo reads it. */
    private static JsonObject roomJson(Room r) {
        return obj("id", r.id, "name", r.name, "imageUrl", r.imageUrl, "leasetype", r.leasetype,
                "isQuickBook", r.isQuickBook, "dayPrice", r.dayPrice,
                "weekPrice", Math.round(r.dayPrice * 7 * (r.weekDiscount > 0 ? r.weekDiscount / 10 : 1)),
                "monthPrice", Math.round(r.dayPrice * 30 * (r.monthDiscount > 0 ? r.monthDiscount / 10 : 1)),
                "showAddress", r.showAddress, "weekendPrice", r.weekendPrice, "weekendPriceType", r.weekendPriceType,
                "roomrankName", r.roomrankName, "bedroomNum", r.bedroomNum, "onlineButtonType", onlineButtonType(r),
                "stateDesc", stateDesc(r), "url", r.url, "roomtype", r.roomtype, "districtName", r.districtName,
                "cityId", r.cityId, "weekDiscount", r.weekDiscount, "monthDiscount", r.monthDiscount,
                "timeDiscount", r.timeDiscount, "isSpecialDiscount", r.isSpecialDiscount,
                "startDate", r.startDate, "endDate", r.endDate);
    }

    /** action 1 puts an offline room online, 2 takes an online room offline. */
    private JsonElement onOffLine(Call c) {
        Room r = ownRoom(c, c.pathId(1));
        long action = c.needNum("action");
        if (action == 1) {
            errorIf(!r.state.equals("offline"), 400, r.state.equals("online") ? "房源已经在线" : "房源" + stateDesc(r) + "，不能上线");
            r.state = "online";
        } else if (action == 2) {
            errorIf(!r.state.equals("online"), 400, "房源不在线，不能下线");
            r.state = "offline";
        } else {
            throw new ApiError(400, "action应为1(上线)或2(下线)");
        }
        r.updatedAt = db.stamp();
        return obj("roomId", r.id, "state", r.state, "stateDesc", stateDesc(r), "onlineButtonType", onlineButtonType(r));
    }

    private JsonElement roomDetail(Call c) {
        Room r = db.room(c.pathId(1));
        errorIf(r == null, 404, "房源不存在，可能已删除");
        return obj("roomDetail", roomJson(r));
    }

    /** The calendar from the first of this month over num months. */
    private JsonElement calendar(Call c) {
        Room r = ownRoom(c, c.pathId(1));
        long months = Math.max(1, Math.min(12, c.num("num", 6)));
        LocalDate start = LocalDate.now().withDayOfMonth(1);
        LocalDate end = start.plusMonths(months).minusDays(1);
        JsonArray items = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            items.add(dayJson(r, d));
        }
        return obj("items", items, "startDate", start.toString(), "endDate", end.toString(), "name", r.name,
                "onlineButtonType", onlineButtonType(r), "stateDesc", stateDesc(r),
                "typeDesc", r.roomrankName + r.bedroomNum + "居");
    }

    /** type 2 custom price, 3 weekend price, 6 the room's day price. */
    private static JsonObject dayJson(Room r, LocalDate date) {
        Day o = r.calendar.get(date.toString());
        long price;
        int type;
        if (o != null && o.price != null) {
            price = o.price;
            type = 2;
        } else if (isWeekend(r, date)) {
            price = r.weekendPrice;
            type = 3;
        } else {
            price = r.dayPrice;
            type = 6;
        }
        int stock = o != null && o.stock != null ? o.stock : r.stock;
        boolean rent = o == null || o.rent == null || o.rent;
        return obj("date", date.toString(), "price", price, "stock", stock, "rent", rent, "type", type);
    }

    private static boolean isWeekend(Room r, LocalDate date) {
        if (r.weekendPrice <= 0) {
            return false;
        }
        DayOfWeek d = date.getDayOfWeek();
        return switch (r.weekendPriceType) {
            case 1 -> d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
            case 2 -> d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY;
            case 3 -> d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY;
            default -> false;
        };
    }

    /** Sets price, stock and rent on every day of startdate..enddate; a price equal to the day price drops the custom price. */
    private JsonElement updateCalendar(Call c) {
        Room r = ownRoom(c, c.pathId(1));
        LocalDate start = parseDate(c.need("startdate"));
        LocalDate end = parseDate(c.need("enddate"));
        long price = c.needNum("price");
        long stock = c.needNum("stock");
        errorIf(end.isBefore(start), 400, "结束日期不能早于开始日期");
        errorIf(ChronoUnit.DAYS.between(start, end) > 366, 400, "日期范围不能超过一年");
        errorIf(price <= 0 || stock < 0, 400, "价格须大于0，库存不能为负");
        boolean rent = c.bool("isRent", true);
        JsonArray items = new JsonArray();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            Day day = r.calendar.computeIfAbsent(d.toString(), k -> new Day());
            day.date = d.toString();
            day.price = price == r.dayPrice ? null : price;
            day.stock = (int) stock;
            day.rent = rent;
            items.add(dayJson(r, d));
        }
        return obj("roomId", r.id, "items", items);
    }

    /**
     * Replaces the room's price settings. The app leaves out cleared values (no discount, no
     * weekend price, no time discounts), so a missing value means none.
     */
    private JsonElement modifyPrice(Call c) {
        Room r = ownRoom(c, c.pathId(1));
        long dayPrice = c.needNum("dayPrice");
        double week = c.dbl("weekDiscount", 0);
        double month = c.dbl("monthDiscount", 0);
        int weekendType = (int) c.num("weekendPriceType", 0);
        long weekendPrice = c.num("weekendPrice", 0);
        errorIf(dayPrice <= 0, 400, "日价须大于0");
        errorIf(week < 0 || week >= 10 || month < 0 || month >= 10, 400, "折扣应在0到10折之间");
        errorIf(weekendType < 0 || weekendType > 3 || weekendPrice < 0, 400, "周末价设置无效");
        List<TimeDiscount> discounts = parseTimeDiscounts(c.args.get("timeDiscount"));
        r.dayPrice = (int) dayPrice;
        r.weekDiscount = week;
        r.monthDiscount = month;
        r.weekendPriceType = weekendType;
        r.weekendPrice = weekendType == 0 ? 0 : weekendPrice;
        r.timeDiscount = discounts;
        r.isSpecialDiscount = c.bool("isSpecialDiscount", false);
        r.updatedAt = db.stamp();
        return roomJson(r);
    }

    /** timeDiscount comes as the string {"timeDiscount":[{startDate,endDate,checkinDay,discount}]}. */
    private static List<TimeDiscount> parseTimeDiscounts(JsonElement value) {
        List<TimeDiscount> list = new ArrayList<>();
        if (value == null || value.isJsonNull()) {
            return list;
        }
        try {
            JsonElement e = value.isJsonPrimitive() ? JsonParser.parseString(value.getAsString()) : value;
            if (e.isJsonObject()) {
                e = e.getAsJsonObject().get("timeDiscount");
            }
            if (e == null || e.isJsonNull()) {
                return list;
            }
            for (JsonElement item : e.getAsJsonArray()) {
                TimeDiscount t = ApiServer.GSON.fromJson(item, TimeDiscount.class);
                LocalDate start = parseDate(t.startDate);
                LocalDate end = parseDate(t.endDate);
                boolean valid = !end.isBefore(start) && t.checkinDay >= 1 && t.discount > 0 && t.discount < 10;
                errorIf(!valid, 400, "时段折扣无效: " + item);
                list.add(t);
            }
            return list;
        } catch (ApiError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new ApiError(400, "timeDiscount格式错误");
        }
    }

    // ---- orders ----------------------------------------------------------------------------

    /** state: 1 confirm, 7 pay, 2 check in, 3 staying, 8 stayed, 4 review, 9 invalid; 5 or none: all. */
    private JsonElement orderList(Call c, long wanted) {
        List<Order> selected = new ArrayList<>();
        boolean toPay = false;
        for (Order o : myOrders(c.user)) {
            toPay |= o.state == 7;
            if (wanted == 5 || o.state == wanted) {
                selected.add(o);
            }
        }
        selected.sort(Comparator.comparingLong((Order o) -> o.id).reversed());
        return obj("total", selected.size(), "showTip", toPay, "bookOrderArray", map(page(selected, c, 20), this::orderJson));
    }

    /**
     * The guest app's call (a run plays the guest with the guest's ticket): books an online room,
     * paid online in full; the order waits for the landlord's confirmation (state 1).
     */
    private JsonElement bookRoom(Call c) {
        errorIf(c.user.userType != 1, 403, "只有房客可以预订");
        Room r = db.room(c.needNum("roomId"));
        errorIf(r == null || !"online".equals(r.state), 404, "房源不存在或已下线");
        Order o = new Order();
        o.id = db.newId();
        o.roomId = r.id;
        o.guestId = c.user.userId;
        o.state = 1;
        o.tenantName = c.user.realName;
        o.checkinDay = c.need("checkinDay");
        o.checkoutDay = c.need("checkoutDay");
        int nights = nights(o.checkinDay, o.checkoutDay);
        errorIf(nights <= 0, 400, "离开日期应晚于入住日期");
        o.createTime = LocalDateTime.now().format(Store.DATE_TIME);
        o.bookCount = (int) c.num("bookCount", 1);
        o.totalPerson = (int) c.num("totalPerson", 1);
        o.totalPrice = (double) r.dayPrice * nights * o.bookCount;
        o.payPrice = o.totalPrice;
        o.prepayProportion = "100%";
        db.orders.add(o);
        return orderJson(o);
    }

    /** act confirm: to pay (online payment due) or to check in; act cancel: invalid. Only from state 1. */
    private JsonElement handleOrder(Call c) {
        Order o = myOrder(c);
        String act = c.need("act");
        errorIf(!act.equals("confirm") && !act.equals("cancel"), 400, "act应为confirm或cancel");
        errorIf(o.state != 1, 2002, "订单已被处理");
        o.state = act.equals("cancel") ? 9 : o.payPrice > 0 ? 7 : 2;
        return orderJson(o);
    }

    private JsonElement askReview(Call c) {
        Order o = myOrder(c);
        errorIf(o.state != 8 && o.state != 4, 2001, "订单当前状态不能求评价");
        errorIf(o.reviewed, 2002, "已经请求过评价");
        o.reviewed = true;
        User guest = db.user(o.guestId);
        System.out.println("[apistub] SMS to " + (guest == null ? "?" : guest.mobile)
                + ": please review your stay (order " + o.id + ")");
        return orderJson(o);
    }

    private JsonElement orderDetail(Call c) {
        return obj("orderDetail", orderJson(myOrder(c)));
    }

    private JsonElement orderRemarks(Call c) {
        Order o = myOrder(c);
        String remarks = c.str("remarks");
        o.remarks = remarks == null ? "" : remarks;
        return obj("id", o.id, "remarks", o.remarks);
    }

    private List<Order> myOrders(User landlord) {
        List<Order> list = new ArrayList<>();
        for (Order o : db.orders) {
            Room r = db.room(o.roomId);
            if (r != null && r.landlordId == landlord.userId) {
                list.add(o);
            }
        }
        return list;
    }

    private Order myOrder(Call c) {
        Order o = db.order(c.pathId(1));
        Room r = o == null ? null : db.room(o.roomId);
        errorIf(r == null || r.landlordId != c.user.userId, 2003, "订单不存在");
        return o;
    }

    /** An order as OrderDetail reads it. */
    private JsonObject orderJson(Order o) {
        Room r = db.room(o.roomId);
        return obj("id", o.id, "state", o.state, "orderState", ORDER_STATES.getOrDefault(o.state, "未知"),
                "roomId", o.roomId, "roomName", r.name, "roomImageURL", r.imageUrl, "roomrankName", r.roomrankName,
                "bedroomnum", r.bedroomNum, "dayPrice", r.dayPrice, "roomAddress", r.showAddress,
                "dayRent", o.dayRent, "bookCount", o.bookCount, "totalPerson", o.totalPerson,
                "checkinDay", o.checkinDay, "checkoutDay", o.checkoutDay, "prepayProportion", o.prepayProportion,
                "totalPrice", o.totalPrice, "payPrice", o.payPrice, "payPriceOffline", o.payPriceOffline,
                "tenantName", o.tenantName, "createTime", o.createTime, "remarks", o.remarks,
                "confirm", o.state == 1, "review", o.state == 8 || o.state == 4, "reviewed", o.reviewed,
                "contact", o.state == 2 || o.state == 3 || o.state == 8 || o.state == 4,
                "submiter", submiter(o.guestId));
    }

    private JsonObject submiter(long userId) {
        User u = db.user(userId);
        if (u == null) {
            return obj("userId", userId);
        }
        return obj("userId", u.userId, "userName", u.displayName(), "headImgUrl", u.userHeadImageUrl, "mobile", u.mobile);
    }

    // ---- demands ---------------------------------------------------------------------------

    /** type 1: demands nobody took yet; type 2: demands the caller took. */
    private JsonElement demandList(Call c) {
        long type = c.pathId(1);
        errorIf(type != 1 && type != 2, 400, "类型应为1(待处理)或2(已完成)");
        List<Demand> selected = new ArrayList<>();
        for (Demand d : db.demands) {
            if (type == 1 ? d.acceptedBy == 0 : d.acceptedBy == c.user.userId) {
                selected.add(d);
            }
        }
        selected.sort(Comparator.comparingLong((Demand d) -> d.id).reversed());
        return obj("total", selected.size(), "orders", map(page(selected, c, 20), this::demandJson));
    }

    /** A demand as ReceiveOrderDetail reads it. */
    private JsonObject demandJson(Demand d) {
        boolean taken = d.acceptedBy != 0;
        return obj("id", d.id, "orderId", d.orderId, "orderState", taken ? "已抢单" : "待处理",
                "receiveOrderType", taken ? 2 : 1, "releaseTime", d.releaseTime, "dayRent", d.dayRent,
                "landlordDayRent", d.landlordDayRent, "roomAddress", d.roomAddress, "checkin", d.checkin,
                "checkout", d.checkout, "dayCount", nights(d.checkin, d.checkout), "bedroomNum", d.bedroomNum,
                "guest", d.guest, "stock", d.stock, "roomId", d.roomId, "submiter", submiter(d.guestId));
    }

    /** The caller's online rooms that fit the demand, as SelectRoomsDetail reads them. */
    private JsonElement demandRooms(Call c) {
        Demand d = openDemand(c.pathId(1));
        List<JsonObject> rooms = new ArrayList<>();
        for (Room r : db.roomsOf(c.user.userId)) {
            if (fits(r, d)) {
                rooms.add(obj("id", r.id, "name", r.name, "imageURL", r.imageUrl, "showAddress", r.showAddress,
                        "roomrankName", r.roomrankName, "bedroomNum", r.bedroomNum, "dayPrice", (long) r.dayPrice));
            }
        }
        errorIf(rooms.isEmpty(), -3, "暂无符合要求的在线房源");
        return arr(rooms);
    }

    /**
     * Records the offer: type 1 at the guest's price, 2 at the room's price, 3 a custom price
     * between the two. Creates the book order (to pay) and moves the demand to completed.
     */
    private JsonElement acceptDemand(Call c) {
        Demand d = openDemand(c.needNum("id"));
        Room r = db.room(c.needNum("roomId"));
        errorIf(r == null || r.landlordId != c.user.userId || !fits(r, d), -5, "该房源不符合需求，请选择其他房源");
        long price = Math.round(c.dbl("orderPrice", 0));
        long type = c.needNum("type");
        boolean ok = switch ((int) type) {
            case 1 -> d.dayRent > 0 && price == d.dayRent;
            case 2 -> price == r.dayPrice;
            case 3 -> price > d.dayRent && price < r.dayPrice;
            default -> false;
        };
        errorIf(price <= 0 || !ok, -6, "报价无效，请在期望价格和原价之间选择");
        User guest = db.user(d.guestId);
        Order o = new Order();
        o.id = db.newId();
        o.roomId = r.id;
        o.guestId = d.guestId;
        o.state = 7;
        o.tenantName = guest == null ? "" : guest.realName;
        o.checkinDay = d.checkin;
        o.checkoutDay = d.checkout;
        o.createTime = LocalDateTime.now().format(Store.DATE_TIME);
        o.bookCount = d.stock;
        o.totalPerson = d.guest;
        o.dayRent = price;
        o.totalPrice = price * Math.max(1, nights(d.checkin, d.checkout)) * d.stock;
        o.payPrice = o.totalPrice;
        o.prepayProportion = "100%";
        db.orders.add(o);
        d.acceptedBy = c.user.userId;
        d.roomId = r.id;
        d.landlordDayRent = price;
        d.offerType = (int) type;
        d.orderId = o.id;
        return demandJson(d);
    }

    /**
     * The guest app's call (a run plays the guest with the guest's ticket): publishes a demand,
     * pending until a landlord takes it. The landlords hear of it by push (type 3).
     */
    private JsonElement publishDemand(Call c) {
        errorIf(c.user.userType != 1, 403, "只有房客可以发布需求");
        Demand d = new Demand();
        d.id = db.newId();
        d.guestId = c.user.userId;
        d.releaseTime = LocalDateTime.now().format(Store.DATE_TIME);
        d.roomAddress = c.need("roomAddress");
        d.checkin = c.need("checkin");
        d.checkout = c.need("checkout");
        errorIf(nights(d.checkin, d.checkout) <= 0, 400, "离开日期应晚于入住日期");
        d.dayRent = c.num("dayRent", 0);
        d.bedroomNum = (int) c.num("bedroomNum", 0);
        d.guest = (int) c.num("guest", 1);
        d.stock = (int) c.num("stock", 1);
        db.demands.add(d);
        return demandJson(d);
    }

    private Demand openDemand(long id) {
        Demand d = db.demand(id);
        errorIf(d == null, -1, "需求不存在");
        errorIf(d.acceptedBy != 0, -2, "该需求已被抢");
        return d;
    }

    private static boolean fits(Room r, Demand d) {
        return r.state.equals("online") && r.bedroomNum >= d.bedroomNum && r.stock >= d.stock;
    }

    // ---- comments --------------------------------------------------------------------------

    private JsonElement comments(Call c) {
        Room r = db.room(c.pathId(1));
        errorIf(r == null, 404, "房源不存在");
        List<Comment> all = new ArrayList<>();
        double[] sums = new double[6];
        for (Comment cm : db.comments) {
            if (cm.roomId == r.id) {
                all.add(cm);
                double[] scores = {cm.amountScore, cm.healthScore, cm.traffic, cm.environmentScore, cm.service,
                        cm.costPerformanceScore};
                for (int i = 0; i < 6; i++) {
                    sums[i] += scores[i];
                }
            }
        }
        int[] pct = new int[6];     // averages of the 0-5 scores, as 0-100
        for (int i = 0; i < 6; i++) {
            pct[i] = all.isEmpty() ? 0 : (int) Math.round(sums[i] / all.size() * 20);
        }
        all.sort(Comparator.comparingLong((Comment cm) -> cm.createTime).reversed());
        JsonObject rating = obj("overallScore", pct[0], "sanitationScore", pct[1], "locationScore", pct[2],
                "descriptionScore", pct[3], "securityScore", pct[4], "performanceScore", pct[5]);
        // a room without comments gets no "comments" array: the app shows its empty view for that
        return obj("commentHandle", r.landlordId == c.user.userId, "totalCount", all.size(), "rating", rating,
                "comments", all.isEmpty() ? null : map(page(all, c, 20), this::commentJson));
    }

    private JsonObject commentJson(Comment cm) {
        User u = db.user(cm.userId);
        return obj("id", cm.id, "bookorderid", cm.bookorderid, "user", obj("nickName", u == null ? "" : u.displayName()),
                "checkinDate", cm.checkinDate, "checkoutDate", cm.checkoutDate, "createTime", cm.createTime,
                "content", cm.content, "goodCommentRate", cm.goodCommentRate, "amountScore", cm.amountScore,
                "healthScore", cm.healthScore, "environmentScore", cm.environmentScore,
                "costPerformanceScore", cm.costPerformanceScore, "traffic", cm.traffic, "service", cm.service,
                "replies", map(cm.replies, Api::replyJson));
    }

    private static JsonObject replyJson(Reply r) {
        return obj("id", r.id, "content", r.content, "createTime", r.createTime, "stateDesc", r.stateDesc);
    }

    /** The app sends this without a ticket. The reply goes first: the app shows replies[0]. */
    private JsonElement replyComment(Call c) {
        Comment cm = findComment(c.needNum("commentId"));
        String content = c.str("content");
        errorIf(content == null || content.trim().isEmpty(), 400, "请输入回复内容");
        errorIf(content.length() > 200, 400, "回复不能超过200字");
        Reply r = new Reply();
        r.id = db.newId();
        r.content = content.trim();
        r.createTime = System.currentTimeMillis() / 1000;
        r.stateDesc = "已回复";
        cm.replies.add(0, r);
        return obj("repliesItem", replyJson(r));
    }

    private JsonElement deleteReply(Call c) {
        Comment cm = findComment(c.needNum("commentId"));
        long replyId = c.needNum("repliesId");
        errorIf(!cm.replies.removeIf(r -> r.id == replyId), 404, "回复不存在");
        return obj("commentId", cm.id, "repliesId", replyId);
    }

    private Comment findComment(long id) {
        Comment cm = db.comment(id);
        errorIf(cm == null, 404, "评论不存在");
        return cm;
    }

    // ---- messages --------------------------------------------------------------------------

    /** Stores a message from the caller to toUser.id. */
    private JsonElement sendMessage(Call c) {
        long to = Json.num(Json.child(c.args, "toUser"), "id", 0);
        errorIf(db.user(to) == null || to == c.user.userId, 400, "收信人不存在");
        JsonObject msg = Json.child(c.args, "msg");
        JsonObject content = Json.child(msg, "content");
        String data = Json.str(content, "data");
        String type = Json.str(content, "type");
        errorIf(data == null || data.isEmpty(), 400, "消息内容不能为空");
        errorIf(!"text".equals(type) && !"room_recommend".equals(type), 400, "消息类型应为text或room_recommend");
        Message m = new Message();
        m.id = db.newId();
        m.clientId = Json.num(msg, "id", 0);
        m.fromId = c.user.userId;
        m.toId = to;
        m.roomId = Json.num(Json.child(c.args, "subject"), "id", 0);
        m.type = type;
        m.data = data;
        m.stamp = db.stamp();
        db.messages.add(m);
        return obj("id", m.id, "clientId", m.clientId, "updateTime", m.stamp / 1000, "timestamp", m.stamp);
    }

    /**
     * Messages to the caller newer than timestamp (oldest first, at most limit), one session per
     * sender; the answer's timestamp is the one to send next time.
     */
    private JsonElement receiveMessages(Call c) {
        long since = c.num("timestamp", 0);
        long limit = c.num("limit", 0);
        List<Message> fresh = new ArrayList<>();
        for (Message m : db.messages) {
            if (m.toId == c.user.userId && m.stamp > since) {
                fresh.add(m);
            }
        }
        fresh.sort(Comparator.comparingLong(m -> m.stamp));
        if (limit > 0 && fresh.size() > limit) {
            fresh = fresh.subList(0, (int) limit);
        }
        Map<Long, List<Message>> byPartner = new LinkedHashMap<>();
        for (Message m : fresh) {
            byPartner.computeIfAbsent(m.fromId, k -> new ArrayList<>()).add(m);
        }
        List<JsonObject> sessions = new ArrayList<>();
        for (Map.Entry<Long, List<Message>> e : byPartner.entrySet()) {
            User from = db.user(e.getKey());
            List<Message> list = e.getValue();
            JsonObject fromUser = obj("id", from.userId, "name", from.displayName(),
                    "headImageUrl", from.userHeadImageUrl, "type", from.userType);
            JsonArray messages = map(list, m -> obj("id", m.id, "updateTime", m.stamp / 1000,
                    "content", obj("data", m.data, "type", m.type)));
            sessions.add(obj("fromUser", fromUser, "subject", obj("id", list.get(list.size() - 1).roomId),
                    "messages", messages));
        }
        long next = fresh.isEmpty() ? since : fresh.get(fresh.size() - 1).stamp;
        return obj("timestamp", next, "sessions", sessions);
    }

    // ---- other -----------------------------------------------------------------------------

    private JsonElement feedback(Call c) {
        String message = c.str("message");
        errorIf(message == null || message.trim().isEmpty(), 400, "反馈内容不能为空");
        Feedback f = new Feedback();
        f.id = db.newId();
        f.userId = c.user.userId;
        f.message = message.trim();
        f.contactInfo = c.str("contactInfo");
        f.time = LocalDateTime.now().format(Store.DATE_TIME);
        db.feedback.add(f);
        System.out.println("[apistub] feedback " + f.id + " from user " + f.userId + ": " + f.message);
        return obj("id", f.id);
    }

    /** Offers the newest version of appType when client_info's version is older, else []. */
    private JsonElement appVersions(Call c) {
        String appType = c.str("appType");
        String current = Json.str(c.clientInfo, "version");
        for (Store.AppVersion v : db.appVersions) {
            if (v.appType.equals(appType) && compareVersions(v.version, current) > 0) {
                return arr(obj("version", v.version, "updateNotice", v.updateNotice, "updateUrl", v.updateUrl));
            }
        }
        return arr();
    }

    private JsonElement appIds(Call c) {
        return map(db.appVersions, v -> obj("appType", v.appType, "appId", v.appId));
    }

    /** Numeric dotted versions, "v" and other non-digits ignored; a missing version is oldest. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b == null ? new String[0] : b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private JsonElement deviceData(Call c) {
        c.user.latitude = c.str("latitude");
        c.user.longitude = c.str("longitude");
        return obj("listServer", c.user.services);
    }

    /** Records the push token; bound to userId when it is not 0. */
    private JsonElement registerToken(Call c, long userId) {
        String token = c.need("token");
        Device d = db.devices.computeIfAbsent(token, k -> new Device());
        d.token = token;
        d.type = c.str("type");
        d.version = c.str("version");
        if (userId != 0) {
            d.userId = userId;
        }
        return obj("token", d.token, "userId", d.userId);
    }

    private JsonElement unbindToken(Call c) {
        String token = c.need("token");
        Device d = db.devices.get(token);
        if (d != null) {
            d.userId = 0;
        }
        return obj("token", token, "userId", 0);
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static void errorIf(boolean failed, int code, String message) {
        if (failed) {
            throw new ApiError(code, message);
        }
    }

    /** The caller, who must be the user named in the path. */
    private static User self(Call c, int group) {
        errorIf(c.pathId(group) != c.user.userId, 403, "无权访问其他用户的数据");
        return c.user;
    }

    private Room ownRoom(Call c, long roomId) {
        Room r = db.room(roomId);
        errorIf(r == null || r.landlordId != c.user.userId, 404, "房源不存在");
        return r;
    }

    /** One page by curPageNo (from 1) and pageSize. */
    private static <T> List<T> page(List<T> all, Call c, int defaultSize) {
        int size = (int) Math.max(1, Math.min(500, c.num("pageSize", defaultSize)));
        long pageNo = Math.max(1, c.num("curPageNo", 1));
        long from = (pageNo - 1) * size;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static LocalDate parseDate(String s) {
        try {
            return LocalDate.parse(s == null ? "" : s.trim());
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "日期格式应为yyyy-MM-dd: " + s);
        }
    }

    private static int nights(String checkin, String checkout) {
        try {
            return (int) ChronoUnit.DAYS.between(LocalDate.parse(checkin), LocalDate.parse(checkout));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}

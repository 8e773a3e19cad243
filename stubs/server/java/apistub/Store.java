// Stand-in for the app's API server, for local runs and tests: the in-memory state, seeded from seed.json.
package apistub;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * All server state. The entity classes below double as the seed file's schema: a seed key is the
 * field name. Date fields in the seed take either a date ("2024-05-01", "2024-05-01 10:00") or a
 * day offset from today ("+3", "-2", "0"), so the seed stays current. Not thread-safe on its own:
 * the server runs every call while holding the store's lock.
 */
final class Store {
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern OFFSET = Pattern.compile("[+-]?\\d{1,4}");

    static final class User {
        long userId;
        int userType;                 // 2 landlord, 1 guest
        String userName, passWord, mobile, nickName, realName, userHeadImageUrl;
        List<Service> services = new ArrayList<>();
        String latitude, longitude;   // last position sent by devices/initializeDeviceData.json

        String displayName() {
            return nickName != null && !nickName.isEmpty() ? nickName : userName;
        }
    }

    static final class Service {
        long serverId;
        String serverName, serverUrl;
        boolean hideDot;
    }

    static final class Room {
        long id, landlordId;
        String state = "online";      // online, offline or other
        String stateDesc;             // shown for state "other", e.g. 审核中
        String name, imageUrl, leasetype, roomtype, roomrankName, showAddress, url, cityName, districtName;
        int cityId, districtId, isQuickBook, bedroomNum;
        int stock = 1;                // units of this room, the calendar's default stock
        int dayPrice;
        int weekendPriceType;         // 0 none, 1 Fri+Sat+Sun, 2 Fri+Sat, 3 Sat+Sun
        long weekendPrice;
        double weekDiscount, monthDiscount;
        boolean isSpecialDiscount;
        String startDate, endDate;    // special offer, "MM-dd"
        List<TimeDiscount> timeDiscount = new ArrayList<>();
        List<Day> days = new ArrayList<>();             // seed only: calendar overrides
        transient Map<String, Day> calendar = new TreeMap<>(); // date -> override
        transient long updatedAt;     // change stamp for the room cache (ms)
    }

    /** A calendar day's override; null fields fall back to the room's rules. */
    static final class Day {
        String date;
        Long price;
        Integer stock;
        Boolean rent;
    }

    static final class TimeDiscount {
        String startDate, endDate;
        int checkinDay;
        double discount;
    }

    static final class Order {
        long id, roomId, guestId;
        int state;                    // 1 confirm, 7 pay, 2 check in, 3 staying, 8 stayed, 4 review, 9 invalid
        String tenantName, checkinDay, checkoutDay, createTime, prepayProportion;
        String remarks = "";
        int bookCount = 1, totalPerson = 1;
        double totalPrice, payPrice, payPriceOffline;
        long dayRent;
        boolean reviewed;
    }

    static final class Demand {
        long id, guestId;
        String releaseTime, roomAddress, checkin, checkout;
        long dayRent;                 // the guest's price, 0 = any
        int bedroomNum, guest;
        int stock = 1;
        long acceptedBy, roomId, landlordDayRent, orderId; // set once a landlord took it
        int offerType;
    }

    static final class Comment {
        long id, roomId, bookorderid, userId;
        String checkinDate, checkoutDate, created;
        transient long createTime;    // seconds
        String content = "";
        int goodCommentRate;
        double amountScore, healthScore, environmentScore, costPerformanceScore, traffic, service;
        List<Reply> replies = new ArrayList<>();
    }

    static final class Reply {
        long id;
        String content, created, stateDesc;
        transient long createTime;    // seconds
    }

    static final class Message {
        long id, clientId, fromId, toId, roomId;
        String type = "text", data;
        transient long stamp;         // ms, unique and increasing
    }

    static final class AppVersion {
        String appType, appId, version, updateNotice, updateUrl;
    }

    static final class Device {
        String token, type, version;
        long userId;
    }

    static final class Feedback {
        long id, userId;
        String message, contactInfo, time;
    }

    record Code(String code, long expiresAt) {
    }

    /** Layout of seed.json. */
    private static final class Seed {
        List<User> users = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
        List<Demand> demands = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Message> messages = new ArrayList<>();
        List<AppVersion> appVersions = new ArrayList<>();
    }

    final List<User> users;
    final List<Room> rooms;
    final List<Order> orders;
    final List<Demand> demands;
    final List<Comment> comments;
    final List<Message> messages;
    final List<AppVersion> appVersions;
    final Map<String, Long> tickets = new HashMap<>();
    final Map<String, Code> authCodes = new HashMap<>();
    final Map<String, Device> devices = new HashMap<>();
    final List<Feedback> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;
    private long lastStamp;

    private Store(Seed seed) {
        users = seed.users;
        rooms = seed.rooms;
        orders = seed.orders;
        demands = seed.demands;
        comments = seed.comments;
        messages = seed.messages;
        appVersions = seed.appVersions;
        long start = stamp();
        for (Room r : rooms) {
            r.updatedAt = start;
            r.calendar = new TreeMap<>();
            for (Day d : r.days) {
                d.date = date(d.date);
                r.calendar.put(d.date, d);
            }
            r.days = null;
            for (TimeDiscount t : r.timeDiscount) {
                t.startDate = date(t.startDate);
                t.endDate = date(t.endDate);
            }
        }
        for (Order o : orders) {
            o.checkinDay = date(o.checkinDay);
            o.checkoutDay = date(o.checkoutDay);
            o.createTime = dateTime(o.createTime);
        }
        for (Demand d : demands) {
            d.checkin = date(d.checkin);
            d.checkout = date(d.checkout);
            d.releaseTime = dateTime(d.releaseTime);
        }
        for (Comment c : comments) {
            c.checkinDate = date(c.checkinDate);
            c.checkoutDate = date(c.checkoutDate);
            c.createTime = seconds(c.created);
            for (Reply r : c.replies) {
                r.createTime = seconds(r.created);
            }
        }
        // seed messages are stamped in file order, as if just sent
        for (Message m : messages) {
            m.id = m.id != 0 ? m.id : newId();
            m.stamp = stamp();
        }
    }

    static Store load(InputStream in, String host) {
        if (in == null) {
            throw new IllegalStateException("seed.json not found on the class path next to apistub.ApiServer");
        }
        try (InputStream seed = in) {
            String text = new String(seed.readAllBytes(), StandardCharsets.UTF_8).replace("{host}", host);
            return new Store(new Gson().fromJson(text, Seed.class));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed.json", e);
        }
    }

    long newId() {
        return nextId++;
    }

    /** Current time in ms, strictly increasing across calls, used to order changes. */
    long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    String newTicket(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder ticket = new StringBuilder();
        for (byte b : bytes) {
            ticket.append(String.format("%02x", b));
        }
        tickets.put(ticket.toString(), user.userId);
        return ticket.toString();
    }

    String newAuthCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        authCodes.put(mobile, new Code(code, System.currentTimeMillis() + 5 * 60_000));
        return code;
    }

    static <T> T find(List<T> list, Predicate<T> test) {
        for (T item : list) {
            if (test.test(item)) {
                return item;
            }
        }
        return null;
    }

    User user(long id) {
        return find(users, u -> u.userId == id);
    }

    User userByTicket(String ticket) {
        Long id = ticket == null ? null : tickets.get(ticket);
        return id == null ? null : user(id);
    }

    Room room(long id) {
        return find(rooms, r -> r.id == id);
    }

    Order order(long id) {
        return find(orders, o -> o.id == id);
    }

    Demand demand(long id) {
        return find(demands, d -> d.id == id);
    }

    Comment comment(long id) {
        return find(comments, c -> c.id == id);
    }

    List<Room> roomsOf(long landlordId) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms) {
            if (r.landlordId == landlordId) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- seed dates -------------------------------------------------------------------------

    /** "+3" -> the date three days from today; a date is kept as it is. */
    static String date(String s) {
        if (s == null || !OFFSET.matcher(s.trim()).matches()) {
            return s;
        }
        return LocalDate.now().plusDays(Long.parseLong(s.trim().replace("+", ""))).toString();
    }

    /** Like date(), as "yyyy-MM-dd HH:mm" with the current time of day for an offset. */
    static String dateTime(String s) {
        if (s == null || !OFFSET.matcher(s.trim()).matches()) {
            return s;
        }
        return LocalDateTime.now().plusDays(Long.parseLong(s.trim().replace("+", ""))).format(DATE_TIME);
    }

    /** Like dateTime(), as epoch seconds. */
    static long seconds(String s) {
        if (s == null) {
            return System.currentTimeMillis() / 1000;
        }
        String value = dateTime(s);
        LocalDateTime time = value.length() <= 10
                ? LocalDate.parse(value).atTime(12, 0)
                : LocalDateTime.parse(value, DATE_TIME);
        return time.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}

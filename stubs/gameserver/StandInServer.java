package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the game's server, which can't be had: a plain HTTP server on 127.0.0.1 that
 * speaks the client's text protocol. GET /message/action_sessionid hands out a session id (NAK
 * once --max-sessions are open), POST /message/action_put takes "sessionId|cmd:f1,f2,...;" and
 * POST /message/action_get hands out one queued "key:a1,a2,...;" message, or NODATA. It keeps
 * accounts, rooms and tables in memory, seats two plain players of its own beside a player who
 * starts a table, deals, and plays those two seats by a simple rule. Commands are the ones the
 * client's ConfigTexts names.
 */
public final class StandInServer {
    private static final String RANKS = "34567890jqk12ba";
    private static final String[] ROOM_NAMES = {"新手房", "初级房", "中级房", "高级房"};
    private static final int[] ROOM_BASE = {1, 2, 5, 10};
    private static final int TABLES = 12;
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer http;
    private final Random random;
    private final int maxSessions;
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Table[][] tables = new Table[ROOM_NAMES.length][TABLES];
    private int nextSession = 1;
    private int nextAccount = 10001;

    static final class Account {
        String id, password, nickname;
        int head, gender, score = 1000, games, wins;
        boolean robot;
        final List<String[]> records = new ArrayList<String[]>();
        final List<long[]> changes = new ArrayList<long[]>();
    }

    static final class Session {
        final String id;
        final LinkedList<String> queue = new LinkedList<String>();
        Account account;
        int room;
        Table table;

        Session(String id) {
            this.id = id;
        }
    }

    static final class Table {
        final int room, number;
        final Account[] seats = new Account[3];
        final Session[] humans = new Session[3];
        final boolean[] started = new boolean[3];
        final List<List<String>> hands = new ArrayList<List<String>>();
        String bottom;
        int turn = -1, bids, best, bidder = -1, landlord = -1, lastSeat = -1, multiplier = 1;
        boolean playing;
        String result;

        Table(int room, int number) {
            this.room = room;
            this.number = number;
        }

        String seatText() {
            return (seats[0] == null ? "0" : "1") + (seats[1] == null ? "0" : "1") + (seats[2] == null ? "0" : "1");
        }
    }

    public StandInServer(int port, long seed, int maxSessions) throws IOException {
        this.random = seed == 0 ? new Random() : new Random(seed);
        this.maxSessions = maxSessions;
        for (int r = 0; r < tables.length; r++) {
            for (int t = 0; t < TABLES; t++) {
                tables[r][t] = new Table(r + 1, t + 1);
            }
        }
        String[] robots = {"电脑甲", "电脑乙"};
        for (int i = 0; i < robots.length; i++) {
            Account robot = newAccount("90000" + (i + 1), "");
            robot.nickname = escape(robots[i]);
            robot.robot = true;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/message/action_sessionid", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, openSession());
            }
        });
        http.createContext("/message/action_put", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, put(body(exchange)));
            }
        });
        http.createContext("/message/action_get", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, poll(body(exchange)));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = 5569;
        long seed = 0;
        int max = Integer.MAX_VALUE;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--seed")) {
                seed = Long.parseLong(args[i + 1]);
            } else if (args[i].equals("--max-sessions")) {
                max = Integer.parseInt(args[i + 1]);
            }
        }
        new StandInServer(port, seed, max);
        System.out.println("stand-in game server on 127.0.0.1:" + port);
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private synchronized String openSession() {
        if (sessions.size() >= maxSessions) {
            return "NAK";
        }
        Session session = new Session("S" + nextSession++);
        sessions.put(session.id, session);
        return session.id;
    }

    private synchronized String poll(String body) {
        String id = body.indexOf(',') >= 0 ? body.substring(0, body.indexOf(',')) : body;
        Session session = sessions.get(id.trim());
        if (session == null) {
            return "ERROR";
        }
        return session.queue.isEmpty() ? "NODATA" : session.queue.removeFirst();
    }

    private synchronized String put(String body) {
        int bar = body.indexOf('|');
        Session session = bar < 0 ? null : sessions.get(body.substring(0, bar));
        int colon = body.indexOf(':');
        if (session == null || colon < bar) {
            return "NAK";
        }
        String command = body.substring(bar + 1, colon);
        String rest = body.substring(colon + 1);
        if (rest.endsWith(";")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        String[] f = (rest + ",,,,,,,,,,,,,,,,").split(",", -1);
        handle(session, command, f);
        return "OK";
    }

    private void handle(Session s, String command, String[] f) {
        Account me = s.account;
        if (command.equals("login")) {
            login(s, f);
        } else if (command.equals("profile")) {
            Account account = accounts.get(f[0]);
            if (account != null && !account.robot && account.password.equals(f[6])) {
                account.nickname = f[4].length() == 0 ? account.id : f[4];
                account.gender = number(f[8], account.gender) == 1 ? 1 : 0;
                account.head = Math.max(0, Math.min(7, number(f[9], account.head)));
            }
        } else if (command.equals("rank")) {
            ranking(s, f[0], accounts.get(f[4]));
        } else if (command.equals("query")) {
            scoreList(s, accounts.get(f[1]));
        } else if (command.equals("detail")) {
            scoreDetail(s, f[1]);
        } else if (me == null) {
            return;
        } else if (command.equals("logout")) {
            standUp(s);
            s.account = null;
            s.room = 0;
        } else if (command.equals("room")) {
            enterRoom(s, number(f[1], 0));
        } else if (command.equals("intro")) {
            roomPage(s, number(f[0], 0));
        } else if (command.equals("leave")) {
            standUp(s);
            s.room = 0;
        } else if (command.equals("hall")) {
            if (s.room > 0) {
                send(s, "tables", escape(ROOM_NAMES[s.room - 1]), tableList(s.room));
            }
        } else if (command.equals("sit")) {
            sit(s, number(f[2], 0));
        } else if (command.equals("stand")) {
            standUp(s);
        } else if (command.equals("start")) {
            start(s);
        } else if (command.equals("ready")) {
            ready(s.table);
        } else if (command.equals("bid")) {
            bid(s, number(f[1], 0));
        } else if (command.equals("play")) {
            play(s, f[1]);
        } else if (command.equals("chat")) {
            if (s.table != null) {
                for (int i = 0; i < 3; i++) {
                    if (s.table.humans[i] != null && s.table.humans[i] != s) {
                        send(s.table.humans[i], "said", me.id, f[1]);
                    }
                }
            }
        } else if (command.equals("result")) {
            Table table = s.table;
            if (table != null && table.result != null) {
                send(s, "update", "" + table.room, "" + table.number, table.result);
            }
        }
    }

    // login:8,phone,password,vendor,platform,appId,version,
    private void login(Session s, String[] f) {
        Account account;
        if (f[1].equals("register")) {
            if (f[2].length() == 0) {
                send(s, "code", "8", "0", "0");
                return;
            }
            account = newAccount("" + nextAccount++, f[2]);
            record(account, "注册赠送", "新用户注册,赠送积分1000", 1000, false);
        } else {
            account = accounts.get(f[1]);
            if (account == null || account.robot) {
                send(s, "code", "1", "0", "0");
                return;
            }
            if (!account.password.equals(f[2])) {
                send(s, "code", "2", "0", "0");
                return;
            }
        }
        s.account = account;
        send(s, "player", account.id, account.nickname, account.gender == 1 ? "true" : "false", "0", "0",
                "" + account.score, "0", "", "0", "", "0", "0", "0", "" + account.games, "0", "" + account.wins,
                "0", "0", "" + account.games, "" + account.head);
        List<String> rooms = new ArrayList<String>();
        rooms.add("" + ROOM_NAMES.length);
        for (int r = 0; r < ROOM_NAMES.length; r++) {
            String name = escape(ROOM_NAMES[r]);
            rooms.add(name);
            rooms.add(name);
            rooms.add("" + (r + 1));
            rooms.add("" + playersIn(r + 1));
            rooms.add("" + TABLES * 3);
        }
        send(s, "rooms", rooms.toArray(new String[0]));
    }

    private Account newAccount(String id, String password) {
        Account account = new Account();
        account.id = id;
        account.password = password;
        account.nickname = id;
        accounts.put(id, account);
        return account;
    }

    private int playersIn(int room) {
        int n = 0;
        for (Session other : sessions.values()) {
            if (other.account != null && other.room == room) {
                n++;
            }
        }
        return n;
    }

    private void enterRoom(Session s, int room) {
        if (room < 1 || room > ROOM_NAMES.length) {
            send(s, "code", "21", "0", "0");
            return;
        }
        standUp(s);
        s.room = room;
        send(s, "tables", escape(ROOM_NAMES[room - 1]), tableList(room));
        send(s, "inroom", "" + room, "" + room, "1001");
    }

    private String tableList(int room) {
        StringBuilder list = new StringBuilder().append(TABLES);
        for (int t = 0; t < TABLES; t++) {
            list.append(',').append(tables[room - 1][t].seatText());
        }
        return list.toString();
    }

    private void roomPage(Session s, int room) {
        if (room < 1 || room > ROOM_NAMES.length) {
            send(s, "code", "21", "0", "0");
            return;
        }
        int free = 0;
        for (int t = 0; t < TABLES; t++) {
            free += tables[room - 1][t].seatText().replace("1", "").length();
        }
        String body = "本房间底分" + ROOM_BASE[room - 1] + ",共" + TABLES + "桌,现有" + playersIn(room) + "人在线,空座"
                + free + "个。";
        send(s, "page", "" + room, escape(ROOM_NAMES[room - 1]), "0", "0", "0", "0", "0", "0", "0", escape(body));
    }

    private void sit(Session s, int number) {
        if (s.room < 1 || number < 1 || number > TABLES) {
            send(s, "code", "21", "0", "0");
            return;
        }
        Table table = tables[s.room - 1][number - 1];
        int seat = -1;
        for (int i = 2; i >= 0; i--) {
            if (table.seats[i] == null) {
                seat = i;
            }
        }
        if (seat < 0 || table.playing) {
            send(s, "code", "21", "0", "0");
            return;
        }
        standUp(s);
        table.seats[seat] = s.account;
        table.humans[seat] = s;
        s.table = table;
        broadcastTable(table, s);
        sendPlayers(table);
        send(s, "refresh", "0");
    }

    private void standUp(Session s) {
        Table table = s.table;
        if (table == null) {
            return;
        }
        s.table = null;
        boolean humansLeft = false;
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] == s) {
                table.humans[i] = null;
                table.seats[i] = null;
            }
            humansLeft |= table.humans[i] != null;
        }
        if (!humansLeft || table.playing) {
            for (int i = 0; i < 3; i++) {
                if (table.humans[i] == null) {
                    table.seats[i] = null;
                }
                table.started[i] = false;
            }
            table.playing = false;
        }
        broadcastTable(table, s);
    }

    // Seated players hear their table's seats; the others in the room get the new table list.
    private void broadcastTable(Table table, Session except) {
        for (Session other : sessions.values()) {
            if (other.table == table) {
                send(other, "update", "" + table.room, "" + table.number, table.seatText());
            } else if (other != except && other.account != null && other.room == table.room && other.table == null) {
                send(other, "tables", escape(ROOM_NAMES[table.room - 1]), tableList(table.room));
            }
        }
    }

    private void sendPlayers(Table table) {
        String[] f = new String[12];
        for (int i = 0; i < 3; i++) {
            Account a = table.seats[i];
            f[i * 4] = a == null ? "" : a.id;
            f[i * 4 + 1] = "" + (i + 1);
            f[i * 4 + 2] = a != null && a.gender == 1 ? "true" : "false";
            f[i * 4 + 3] = "0";
        }
        toHumans(table, "players", f);
    }

    private void start(Session s) {
        Table table = s.table;
        if (table == null || table.playing) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] == s) {
                table.started[i] = true;
            }
        }
        for (int i = 0; i < 3; i++) {
            for (Account robot : accounts.values()) {
                if (table.seats[i] == null && robot.robot && !seated(table, robot)) {
                    table.seats[i] = robot;
                    table.started[i] = true;
                }
            }
        }
        broadcastTable(table, s);
        sendPlayers(table);
        String[] f = new String[42];
        f[0] = "" + table.room;
        f[1] = "" + table.number;
        f[2] = "3";
        for (int i = 0; i < 3; i++) {
            Account a = table.seats[i];
            String[] r = {"" + (i + 1), a.id, a.nickname, "" + a.head, "" + a.gender, "" + a.score, "0", "" + a.games,
                "0", "" + a.wins, "0", "0", "" + a.games};
            System.arraycopy(r, 0, f, 3 + i * 13, 13);
        }
        toHumans(table, "slots", f);
    }

    private static boolean seated(Table table, Account account) {
        return table.seats[0] == account || table.seats[1] == account || table.seats[2] == account;
    }

    private void ready(Table table) {
        if (table == null || table.playing || table.seatText().indexOf('0') >= 0) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (!table.started[i]) {
                return;
            }
        }
        List<String> deck = new ArrayList<String>();
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 0; rank < 13; rank++) {
                deck.add("" + "bhmf".charAt(suit) + "1234567890jqk".charAt(rank));
            }
        }
        deck.add("wa");
        deck.add("wb");
        Collections.shuffle(deck, random);
        table.hands.clear();
        for (int i = 0; i < 3; i++) {
            table.hands.add(new ArrayList<String>(deck.subList(i * 17, i * 17 + 17)));
        }
        table.bottom = join(deck.subList(51, 54));
        table.playing = true;
        table.bids = 0;
        table.best = 0;
        table.bidder = -1;
        table.landlord = -1;
        table.lastSeat = -1;
        table.multiplier = 1;
        table.result = null;
        table.turn = random.nextInt(3);
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] != null) {
                String[] f = new String[7];
                for (int k = 0; k < 3; k++) {
                    f[k * 2] = table.seats[k].id;
                    f[k * 2 + 1] = k == i ? join(table.hands.get(k)) : "";
                }
                f[6] = table.seats[table.turn].id;
                send(table.humans[i], "deal", f);
            }
        }
        robotsBid(table);
    }

    private void bid(Session s, int value) {
        Table table = s.table;
        if (table == null || !table.playing || table.landlord >= 0 || table.humans[table.turn] != s) {
            return;
        }
        takeBid(table, value);
        robotsBid(table);
    }

    // Records the bid of the seat to move; other seats hear it unless it ends the bidding, which
    // the landlord message then closes.
    private void takeBid(Table table, int value) {
        int seat = table.turn;
        table.bids++;
        if (value > table.best) {
            table.best = value;
            table.bidder = seat;
        }
        if (table.bids == 3 || table.best == 3) {
            table.landlord = table.bidder;
            table.hands.get(table.landlord).addAll(cards(table.bottom));
            table.turn = table.landlord;
            toHumans(table, "called", table.seats[table.landlord].id, "" + table.best, table.bottom);
            robotsPlay(table);
            return;
        }
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] != null && i != seat) {
                send(table.humans[i], "called", table.seats[seat].id, "" + value, "X");
            }
        }
        table.turn = (seat + 1) % 3;
    }

    // A plain player bids 0, unless it bids last after two passes and so must bid 1.
    private void robotsBid(Table table) {
        while (table.playing && table.landlord < 0 && table.humans[table.turn] == null) {
            takeBid(table, table.bids == 2 && table.best == 0 ? 1 : 0);
        }
    }

    private void play(Session s, String played) {
        Table table = s.table;
        if (table == null || !table.playing || table.landlord < 0 || table.humans[table.turn] != s) {
            return;
        }
        takeMove(table, played, s);
        robotsPlay(table);
    }

    // A plain player passes, unless it must lead; then it leads its lowest single.
    private void robotsPlay(Table table) {
        while (table.playing && table.humans[table.turn] == null) {
            List<String> hand = table.hands.get(table.turn);
            String move = "X";
            if (table.lastSeat < 0 || table.lastSeat == table.turn) {
                move = hand.get(0);
                for (String card : hand) {
                    if (RANKS.indexOf(card.charAt(1)) < RANKS.indexOf(move.charAt(1))) {
                        move = card;
                    }
                }
            }
            takeMove(table, move, null);
        }
    }

    private void takeMove(Table table, String move, Session from) {
        int seat = table.turn;
        List<String> hand = table.hands.get(seat);
        if (!move.equals("X")) {
            List<String> cards = cards(move);
            if (!hand.containsAll(cards)) {
                return;
            }
            hand.removeAll(cards);
            table.lastSeat = seat;
            if (cards.size() == 4 && move.charAt(1) == move.charAt(3) && move.charAt(1) == move.charAt(5)
                    && move.charAt(1) == move.charAt(7) || cards.size() == 2 && cards.contains("wa") && cards.contains("wb")) {
                table.multiplier *= 2;
            }
        }
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] != null && table.humans[i] != from) {
                send(table.humans[i], "moved", "" + table.number, table.seats[seat].id, move, hand.isEmpty() ? "true" : "false");
            }
        }
        if (hand.isEmpty()) {
            finish(table, seat);
        } else {
            table.turn = (seat + 1) % 3;
        }
    }

    private void finish(Table table, int winner) {
        table.playing = false;
        boolean landlordWins = winner == table.landlord;
        int unit = ROOM_BASE[table.room - 1] * table.best * table.multiplier * 10;
        String[] f = new String[12];
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            Account a = table.seats[i];
            boolean won = (i == table.landlord) == landlordWins;
            int change = (i == table.landlord ? 2 * unit : unit) * (won ? 1 : -1);
            a.score += change;
            a.games++;
            a.wins += won ? 1 : 0;
            record(a, ROOM_NAMES[table.room - 1] + "第" + table.number + "桌" + (won ? "胜" : "负"),
                    (i == table.landlord ? "地主" : "农民") + ",叫分" + table.best + ",倍数" + table.multiplier, change, true);
            f[i * 4] = a.id;
            f[i * 4 + 1] = "" + change;
            f[i * 4 + 2] = "" + a.score;
            f[i * 4 + 3] = "0";
            result.append(won ? '2' : '1');
            table.started[i] = false;
        }
        table.result = result.toString();
        toHumans(table, "score", f);
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] == null) {
                table.seats[i] = null;
            }
        }
    }

    private void record(Account account, String text, String detail, int change, boolean game) {
        account.records.add(0, new String[] {"" + (account.records.size() + 1), text, detail, (change > 0 ? "+" : "") + change});
        if (game) {
            account.changes.add(new long[] {System.currentTimeMillis(), change});
        }
    }

    // rank:type,0,11,appId,account,session,1,1 -- type 1 by score, 2 by wins, 6 by the day's
    // games and 5 by the week's; an account that has none of those is left out of the list.
    private void ranking(Session s, String type, Account me) {
        final Map<Account, Long> value = new HashMap<Account, Long>();
        for (Account a : accounts.values()) {
            long v = type.equals("1") ? a.score : type.equals("2") ? a.wins : Long.MIN_VALUE;
            long since = System.currentTimeMillis() - (type.equals("6") ? DAY : 7 * DAY);
            for (long[] change : a.changes) {
                if ((type.equals("6") || type.equals("5")) && change[0] >= since) {
                    v = (v == Long.MIN_VALUE ? 0 : v) + change[1];
                }
            }
            if (v != Long.MIN_VALUE && (type.equals("1") || a.changes.size() > 0)) {
                value.put(a, v);
            }
        }
        List<Account> order = new ArrayList<Account>(value.keySet());
        Collections.sort(order, new Comparator<Account>() {
            public int compare(Account a, Account b) {
                return value.get(b).compareTo(value.get(a));
            }
        });
        List<String> f = new ArrayList<String>();
        int mode = me == null ? 0 : order.indexOf(me) + 1;
        if (mode > 0) {
            addRankRow(f, me, value.get(me));
        }
        for (int i = 0; i < order.size() && i < 10; i++) {
            addRankRow(f, order.get(i), value.get(order.get(i)));
        }
        f.add(0, "" + f.size() / 4);
        f.add(1, "" + mode);
        send(s, "ranking", f.toArray(new String[0]));
    }

    private static void addRankRow(List<String> f, Account a, long value) {
        int[] floors = {50, 200, 500, 1000, 1500, 2000, 3000, 4000, 6000, 8000, 10000};
        int level = 1;
        while (level <= floors.length && a.score >= floors[level - 1]) {
            level++;
        }
        f.add(a.id);
        f.add(a.nickname.startsWith("\\") ? a.nickname : escape(a.nickname));
        f.add("" + value);
        f.add("" + level);
    }

    // The ten newest score records of the account: registration gift and games.
    private void scoreList(Session s, Account account) {
        List<String> f = new ArrayList<String>();
        int count = account == null ? 0 : Math.min(10, account.records.size());
        f.add("" + count);
        for (int i = 0; i < count; i++) {
            String[] r = account.records.get(i);
            f.add(account.id + "-" + r[0]);
            f.add(escape(r[1]));
            f.add(r[3]);
            f.add(escape(r[1]));
            f.add("0");
        }
        send(s, "list", f.toArray(new String[0]));
    }

    private void scoreDetail(Session s, String code) {
        int dash = code.indexOf('-');
        Account account = dash < 0 ? null : accounts.get(code.substring(0, dash));
        int n = dash < 0 ? 0 : number(code.substring(dash + 1), 0);
        if (account == null || n < 1 || n > account.records.size()) {
            send(s, "code", "22", "0", "0");
            return;
        }
        String[] r = account.records.get(account.records.size() - n);
        send(s, "entry", "1", "0", code, escape(r[1]), r[3], escape(r[1]), escape(r[2] + ",积分" + r[3]), "0");
    }

    private void toHumans(Table table, String key, String... f) {
        for (int i = 0; i < 3; i++) {
            if (table.humans[i] != null) {
                send(table.humans[i], key, f);
            }
        }
    }

    private static void send(Session s, String key, String... f) {
        StringBuilder message = new StringBuilder(key).append(':');
        for (int i = 0; i < f.length; i++) {
            message.append(i > 0 ? "," : "").append(f[i]);
        }
        s.queue.add(message.append(';').toString());
    }

    private static List<String> cards(String text) {
        List<String> cards = new ArrayList<String>();
        for (int i = 0; i + 1 < text.length(); i += 2) {
            cards.add(text.substring(i, i + 2));
        }
        return cards;
    }

    private static String join(List<String> cards) {
        StringBuilder text = new StringBuilder();
        for (String card : cards) {
            text.append(card);
        }
        return text.toString();
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // The wire form of text: each character as \\uXXXX, with the backslash doubled.
    static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String hex = Integer.toHexString(text.charAt(i));
            out.append("\\\\u").append("0000".substring(hex.length())).append(hex);
        }
        return out.toString();
    }
}

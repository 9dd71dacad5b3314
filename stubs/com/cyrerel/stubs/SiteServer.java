/*
 * Stand-in for the Cyrerel site's PHP server, which can't be had here. It serves on this machine
 * the endpoints that the app's CyrerelApiService calls (index.php?action=login|register|logout,
 * api/json.php?action=..., api/post and api/app_post.php), keeps accounts, sessions, posts,
 * likes and comments in memory, and computes every reply from the requests made.
 *
 * Start: java ... com.cyrerel.stubs.SiteServer [port] [admin usernames, comma-separated]
 */
package com.cyrerel.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SiteServer {
    private static final Pattern TAG = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    private static final class User {
        long id;
        String username, password, name, bio = "";
        boolean admin;
    }

    private static final class Post {
        long id;
        User author;
        String title, text, createdAt;
        final List<String> tags = new ArrayList<>();
        final Set<Long> likedBy = new HashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    private static final class Session {
        User user;
        final String csrf = UUID.randomUUID().toString();
    }

    private final Gson gson = new Gson();
    private final Set<String> admins;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private long nextUserId = 1, nextPostId = 1, nextCommentId = 1;
    private final int port;
    private HttpServer http;

    public SiteServer(int port, String... adminUsernames) {
        this.port = port;
        admins = new HashSet<>(Arrays.asList(adminUsernames));
    }

    /** Serves on the port; after a stop, it serves again with everything it held. */
    public SiteServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        String[] admins = args.length > 1 ? args[1].split(",") : new String[0];
        new SiteServer(port, admins).start();
        System.out.println("Site stand-in on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        if ("POST".equals(exchange.getRequestMethod())) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Session session = session(exchange);
        String path = exchange.getRequestURI().getPath();
        String action = params.getOrDefault("action", "");
        Map<String, Object> reply;
        int status = 200;
        if (path.equals("/index.php")) {
            reply = account(action, params, session);
        } else if (path.equals("/api/json.php")) {
            reply = read(action, params, session);
            if (reply.containsKey("missing")) {
                reply.remove("missing");
                status = 404;
            }
        } else if (path.equals("/api/post") || path.equals("/api/app_post.php")) {
            boolean checksCsrf = path.equals("/api/post");
            reply = checksCsrf && !session.csrf.equals(params.get("csrf_token"))
                    ? refuse("CSRF验证失败") : write(params.getOrDefault("do", ""), params, session);
        } else {
            reply = refuse("未知的地址");
            status = 404;
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Session session(HttpExchange exchange) {
        String cookies = String.join(";", exchange.getRequestHeaders().getOrDefault("Cookie", List.of()));
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals("PHPSESSID") && sessions.containsKey(pair[1])) {
                return sessions.get(pair[1]);
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + id + "; path=/");
        return session;
    }

    private Map<String, Object> account(String action, Map<String, String> params, Session session) {
        String username = params.getOrDefault("username", "").trim();
        String password = params.getOrDefault("password", "");
        switch (action) {
            case "login": {
                User user = users.get(username);
                if (user == null || !user.password.equals(password)) return refuse("用户名或密码错误");
                session.user = user;
                return ok("user", user(user));
            }
            case "register": {
                if (username.isEmpty() || password.isEmpty()) return refuse("用户名和密码不能为空");
                if (users.containsKey(username)) return refuse("用户名已存在");
                User user = new User();
                user.id = nextUserId++;
                user.username = username;
                user.password = password;
                user.name = params.getOrDefault("name", "").isBlank() ? username : params.get("name").trim();
                user.admin = admins.contains(username);
                users.put(username, user);
                session.user = user;
                return ok("user", user(user));
            }
            case "logout":
                session.user = null;
                return ok();
            default:
                return refuse("未知操作");
        }
    }

    private Map<String, Object> read(String action, Map<String, String> params, Session session) {
        int page = Math.max(1, intParam(params, "page", 1));
        int perPage = Math.max(1, intParam(params, "per_page", 20));
        User viewer = session.user;
        switch (action) {
            case "me":
                return viewer == null ? refuse("未登录") : ok("user", user(viewer));
            case "csrf":
                return ok("message", session.csrf);
            case "user": {
                User user = users.get(params.getOrDefault("username", ""));
                return user == null ? refuse("用户不存在") : ok("user", user(user));
            }
            case "home":
                return page(newestFirst(), page, perPage, viewer);
            case "hot": {
                List<Post> hot = newestFirst();
                hot.sort(Comparator.comparingInt(SiteServer::heat).reversed());
                Map<String, Object> reply = page(hot, page, perPage, viewer);
                reply.put("trending", trending());
                return reply;
            }
            case "search": {
                String q = params.getOrDefault("q", "").trim().toLowerCase();
                List<Post> found = new ArrayList<>();
                for (Post post : newestFirst()) {
                    if (!q.isEmpty() && (post.title.toLowerCase().contains(q) || post.text.toLowerCase().contains(q)
                            || post.tags.stream().anyMatch(t -> t.toLowerCase().equals(q)))) {
                        found.add(post);
                    }
                }
                return page(found, page, perPage, viewer);
            }
            case "comments":
            case "": {
                Post post = posts.get(longParam(params, "t_id"));
                if (post == null) {
                    Map<String, Object> missing = refuse("帖子不存在");
                    missing.put("missing", true);
                    return missing;
                }
                Map<String, Object> reply = ok("comments", post.comments);
                if (action.isEmpty()) reply.put("post", post(post, viewer));
                return reply;
            }
            default:
                return refuse("未知操作");
        }
    }

    private Map<String, Object> write(String action, Map<String, String> params, Session session) {
        User user = session.user;
        if (user == null) return refuse("请先登录");
        if (action.equals("create")) {
            String content = params.getOrDefault("content", "").trim();
            if (content.isEmpty()) return refuse("内容不能为空");
            Post post = new Post();
            post.id = nextPostId++;
            post.author = user;
            post.title = params.getOrDefault("title", "").trim();
            post.text = content;
            post.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Matcher matcher = TAG.matcher(post.title + " " + content);
            while (matcher.find()) {
                if (!post.tags.contains(matcher.group(1))) post.tags.add(matcher.group(1));
            }
            posts.put(post.id, post);
            return ok("id", String.valueOf(post.id));
        }
        Post post = posts.get(longParam(params, "post_id"));
        if (post == null) return refuse("帖子不存在");
        switch (action) {
            case "like": {
                if (!post.likedBy.remove(user.id)) post.likedBy.add(user.id);
                Map<String, Object> reply = ok("liked", post.likedBy.contains(user.id));
                reply.put("like_count", post.likedBy.size());
                return reply;
            }
            case "comment": {
                String content = params.getOrDefault("content", "").trim();
                if (content.isEmpty()) return refuse("评论不能为空");
                Map<String, Object> comment = new LinkedHashMap<>();
                comment.put("id", String.valueOf(nextCommentId++));
                comment.put("post_id", String.valueOf(post.id));
                comment.put("user_id", user.id);
                comment.put("username", user.username);
                comment.put("name", user.name);
                comment.put("content", content);
                comment.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                post.comments.add(comment);
                return ok("id", comment.get("id"));
            }
            case "delete":
                if (post.author != user && !user.admin) return refuse("无权删除");
                posts.remove(post.id);
                return ok();
            default:
                return refuse("未知操作");
        }
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingLong((Post p) -> p.id).reversed());
        return list;
    }

    private static int heat(Post post) {
        return post.likedBy.size() + 2 * post.comments.size();
    }

    private List<Map<String, Object>> trending() {
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Post post : newestFirst()) {
            for (String tag : post.tags) {
                int[] c = counts.computeIfAbsent(tag, t -> new int[2]);
                c[0]++;
                c[1] += 10 + heat(post);
            }
        }
        List<Map<String, Object>> tags = new ArrayList<>();
        counts.forEach((tag, c) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("tag", tag);
            item.put("displayName", tag);
            item.put("tweet_count", c[0]);
            item.put("trend_score", String.valueOf(c[1]));
            tags.add(item);
        });
        tags.sort(Comparator.comparingInt((Map<String, Object> t) -> Integer.parseInt((String) t.get("trend_score"))).reversed());
        return tags;
    }

    private Map<String, Object> page(List<Post> all, int page, int perPage, User viewer) {
        List<Map<String, Object>> tweets = new ArrayList<>();
        int from = Math.min(all.size(), (page - 1) * perPage), to = Math.min(all.size(), from + perPage);
        for (Post post : all.subList(from, to)) tweets.add(post(post, viewer));
        Map<String, Object> reply = ok("tweets", tweets);
        reply.put("has_more", to < all.size());
        reply.put("next_page", page + 1);
        reply.put("total", all.size());
        return reply;
    }

    private Map<String, Object> post(Post post, User viewer) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", String.valueOf(post.id));
        json.put("title", post.title);
        json.put("content", "<p>" + post.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>");
        json.put("content_text", post.text);
        json.put("created_at", post.createdAt);
        json.put("like_count", post.likedBy.size());
        json.put("comment_count", post.comments.size());
        json.put("username", post.author.username);
        json.put("name", post.author.name);
        Map<String, Object> author = new LinkedHashMap<>();
        author.put("id", post.author.id);
        author.put("username", post.author.username);
        author.put("name", post.author.name);
        json.put("user", author);
        json.put("tags", post.tags);
        json.put("image", null);
        json.put("liked", viewer != null && post.likedBy.contains(viewer.id));
        return json;
    }

    private Map<String, Object> user(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("username", user.username);
        json.put("name", user.name);
        json.put("bio", user.bio);
        json.put("post_count", posts.values().stream().filter(p -> p.author == user).count());
        // The app has no follow action, so nobody follows anybody.
        json.put("follower_count", 0);
        json.put("following_count", 0);
        json.put("is_admin", user.admin);
        return json;
    }

    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ok", true);
        for (int i = 0; i + 1 < pairs.length; i += 2) reply.put((String) pairs[i], pairs[i + 1]);
        return reply;
    }

    private static Map<String, Object> refuse(String error) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ok", false);
        reply.put("error", error);
        return reply;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static int intParam(Map<String, String> params, String name, int fallback) {
        try {
            return Integer.parseInt(params.getOrDefault(name, ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long longParam(Map<String, String> params, String name) {
        return intParam(params, name, 0);
    }
}

/*
 * Stand-in for the Gotye IM SDK (com.gotye.api), which no registry serves: an in-process IM client.
 * It holds users, groups and messages seeded from a small data file (DATA_FILE under the working
 * directory, or the file the system property "gotye.data" names; none gives an empty client), a
 * logged-in user, the sessions built from that user's messages, unread counts, mark-read, session
 * deletion and sending. Callbacks go to the GotyeDelegates on the main thread.
 */
package com.gotye.api;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GotyeAPI {

    public static final int CODE_OK = 0;
    public static final int CODE_OFFLINE = 1;
    public static final int CODE_NOT_FOUND = 2;

    public static final String DATA_FILE = "stubs/com/gotye/api/im-data.json";

    private static GotyeAPI instance;

    private final Map<String, String> nicknames = new HashMap<>();
    private final Map<Long, String> groupNames = new HashMap<>();
    private final Map<Long, List<String>> members = new HashMap<>();
    private final List<GotyeMessage> messages = new ArrayList<>();
    private final Map<Long, Set<String>> readBy = new HashMap<>();
    /** "user|target" -> the last message id the user deleted the session (or the messages) up to. */
    private final Map<String, Long> sessionDeletedTo = new HashMap<>();
    private final Map<String, Long> messagesDeletedTo = new HashMap<>();
    private final List<GotyeDelegate> listeners = new CopyOnWriteArrayList<>();
    private GotyeUser loginUser;
    private long lastId;

    public static synchronized GotyeAPI getInstance() {
        if (instance == null) {
            instance = new GotyeAPI();
            instance.load(new File(System.getProperty("gotye.data", DATA_FILE)));
        }
        return instance;
    }

    /** Drops the client's state (login, listeners, changes); the next getInstance reads the data file again. */
    public static synchronized void reset() {
        instance = null;
    }

    private void load(File file) {
        if (!file.isFile()) {
            return;
        }
        JSONObject data;
        try {
            data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("IM data " + file, e);
        }
        for (Object o : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            nicknames.put(user.getString("name"), user.getString("nickname"));
        }
        for (Object o : data.getJSONArray("groups")) {
            JSONObject group = (JSONObject) o;
            groupNames.put(group.getLong("id"), group.getString("name"));
            members.put(group.getLong("id"), group.getJSONArray("members").toJavaList(String.class));
        }
        JSONArray seeded = data.getJSONArray("messages");
        for (int i = 0; i < seeded.size(); i++) {
            JSONObject m = seeded.getJSONObject(i);
            GotyeChatTarget receiver = m.containsKey("group") ? group(m.getLongValue("group")) : user(m.getString("to"));
            GotyeMessageType type = m.containsKey("data") ? GotyeMessageType.GotyeMessageTypeUserData
                    : m.containsKey("image") ? GotyeMessageType.GotyeMessageTypeImage : GotyeMessageType.GotyeMessageTypeText;
            GotyeMessage message = new GotyeMessage(type, user(m.getString("from")), receiver);
            message.text = m.getString("text");
            message.mediaPath = m.getString("image");
            message.userData = m.containsKey("data") ? m.getString("data").getBytes(StandardCharsets.UTF_8) : null;
            message.date = m.getLongValue("time");
            store(message, m.getBooleanValue("read") ? participants(receiver, message.sender.name) : null);
        }
    }

    private void store(GotyeMessage message, Set<String> readers) {
        message.dbId = ++lastId;
        message.status = GotyeMessage.STATUS_SENT;
        messages.add(message);
        Set<String> set = new HashSet<>();
        set.add(message.sender.name);
        if (readers != null) {
            set.addAll(readers);
        }
        readBy.put(message.dbId, set);
    }

    private Set<String> participants(GotyeChatTarget receiver, String sender) {
        Set<String> set = new HashSet<>();
        set.add(sender);
        if (receiver instanceof GotyeGroup) {
            List<String> list = members.get(receiver.id);
            if (list != null) {
                set.addAll(list);
            }
        } else {
            set.add(receiver.name);
        }
        return set;
    }

    /** A fresh user with its details, when the data knows it. */
    private GotyeUser user(String name) {
        GotyeUser user = new GotyeUser(name);
        user.gotDetail = nicknames.containsKey(name);
        user.nickname = nicknames.get(name);
        return user;
    }

    private GotyeGroup group(long id) {
        GotyeGroup group = new GotyeGroup(id);
        group.gotDetail = groupNames.containsKey(id);
        group.name = groupNames.get(id);
        return group;
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public void addListener(GotyeDelegate delegate) {
        if (!listeners.contains(delegate)) {
            listeners.add(delegate);
        }
    }

    public void removeListener(GotyeDelegate delegate) {
        listeners.remove(delegate);
    }

    public synchronized int login(String name) {
        final GotyeUser user = user(name);
        loginUser = user;
        post(new Runnable() {
            @Override
            public void run() {
                for (GotyeDelegate delegate : listeners) {
                    delegate.onLogin(CODE_OK, user);
                }
            }
        });
        return CODE_OK;
    }

    public synchronized int logout() {
        loginUser = null;
        post(new Runnable() {
            @Override
            public void run() {
                for (GotyeDelegate delegate : listeners) {
                    delegate.onLogout(CODE_OK);
                }
            }
        });
        return CODE_OK;
    }

    /** 1 when a user is logged in, else 0. */
    public synchronized int isOnline() {
        return loginUser != null ? 1 : 0;
    }

    public synchronized GotyeUser getLoginUser() {
        return loginUser;
    }

    /** The other side of a message of the logged-in user, or null when the message is not one of theirs. */
    private GotyeChatTarget sessionOf(GotyeMessage message) {
        String me = loginUser.name;
        if (message.receiver instanceof GotyeGroup) {
            List<String> list = members.get(message.receiver.id);
            return list != null && list.contains(me) ? message.receiver : null;
        }
        if (me.equals(message.sender.name)) {
            return message.receiver;
        }
        return me.equals(message.receiver.name) ? message.sender : null;
    }

    private String key(GotyeChatTarget target) {
        return loginUser.name + "|" + target.key();
    }

    private static long upTo(Map<String, Long> deleted, String key) {
        Long id = deleted.get(key);
        return id == null ? 0 : id;
    }

    /** The logged-in user's messages with target that are not deleted, oldest first. */
    public synchronized List<GotyeMessage> getMessageList(GotyeChatTarget target) {
        List<GotyeMessage> list = new ArrayList<>();
        if (loginUser == null) {
            return list;
        }
        long deleted = upTo(messagesDeletedTo, key(target));
        for (GotyeMessage message : messages) {
            if (message.dbId > deleted && target.equals(sessionOf(message))) {
                list.add(message);
            }
        }
        return list;
    }

    public synchronized GotyeMessage getLastMessage(GotyeChatTarget target) {
        List<GotyeMessage> list = getMessageList(target);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The logged-in user's sessions, the one with the latest message first. */
    public synchronized List<GotyeChatTarget> getSessionList() {
        Map<GotyeChatTarget, GotyeMessage> last = new LinkedHashMap<>();
        if (loginUser != null) {
            for (GotyeMessage message : messages) {
                GotyeChatTarget target = sessionOf(message);
                if (target != null && message.dbId > upTo(sessionDeletedTo, key(target))) {
                    last.put(target, message);
                }
            }
        }
        List<GotyeChatTarget> sessions = new ArrayList<>();
        for (GotyeChatTarget target : last.keySet()) {
            sessions.add(target instanceof GotyeGroup ? group(target.id) : user(target.name));
        }
        final Map<GotyeChatTarget, GotyeMessage> lastOf = last;
        Collections.sort(sessions, new java.util.Comparator<GotyeChatTarget>() {
            @Override
            public int compare(GotyeChatTarget a, GotyeChatTarget b) {
                GotyeMessage ma = lastOf.get(a);
                GotyeMessage mb = lastOf.get(b);
                return ma.date != mb.date ? Long.compare(mb.date, ma.date) : Long.compare(mb.dbId, ma.dbId);
            }
        });
        return sessions;
    }

    /** Messages from others in the session that the logged-in user has not read. */
    public synchronized int getUnreadMessageCount(GotyeChatTarget target) {
        int count = 0;
        if (loginUser != null) {
            long deleted = upTo(sessionDeletedTo, key(target));
            for (GotyeMessage message : getMessageList(target)) {
                if (message.dbId > deleted && !readBy.get(message.dbId).contains(loginUser.name)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Marks the session's messages read for the logged-in user (the flag of the SDK call changes nothing here). */
    public synchronized void markMessagesAsRead(GotyeChatTarget target, boolean notifyServer) {
        if (loginUser != null) {
            for (GotyeMessage message : getMessageList(target)) {
                readBy.get(message.dbId).add(loginUser.name);
            }
        }
    }

    /** Hides the session until a newer message comes; with removeMessages its messages go too. */
    public synchronized void deleteSession(GotyeChatTarget target, boolean removeMessages) {
        GotyeMessage last = getLastMessage(target);
        if (last != null) {
            sessionDeletedTo.put(key(target), last.dbId);
            if (removeMessages) {
                messagesDeletedTo.put(key(target), last.dbId);
            }
        }
    }

    /**
     * Returns the user with the details known here; asks for them (onGetUserDetail) when forced or
     * when none are known.
     */
    public synchronized GotyeUser getUserDetail(GotyeUser user, boolean forceRequest) {
        final GotyeUser detail = user(user.name);
        if (forceRequest || !detail.gotDetail) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (GotyeDelegate delegate : listeners) {
                        delegate.onGetUserDetail(detail.gotDetail ? CODE_OK : CODE_NOT_FOUND, detail);
                    }
                }
            });
        }
        return detail;
    }

    /**
     * Returns the group with the details known here (the group given when there are none); asks for
     * them (onGetGroupDetail) when forced or when none are known.
     */
    public synchronized GotyeGroup getGroupDetail(GotyeGroup group, boolean forceRequest) {
        final GotyeGroup detail = groupNames.containsKey(group.id) ? group(group.id) : group;
        if (forceRequest || !detail.gotDetail) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (GotyeDelegate delegate : listeners) {
                        delegate.onGetGroupDetail(detail.gotDetail ? CODE_OK : CODE_NOT_FOUND, detail);
                    }
                }
            });
        }
        return detail;
    }

    /** Asks for the groups of the logged-in user: onGetGroupList. */
    public synchronized void reqGroupList() {
        final List<GotyeGroup> list = new ArrayList<>();
        if (loginUser != null) {
            for (Map.Entry<Long, List<String>> entry : members.entrySet()) {
                if (entry.getValue().contains(loginUser.name)) {
                    list.add(group(entry.getKey()));
                }
            }
        }
        final int code = loginUser != null ? CODE_OK : CODE_OFFLINE;
        post(new Runnable() {
            @Override
            public void run() {
                for (GotyeDelegate delegate : listeners) {
                    delegate.onGetGroupList(code, list);
                }
            }
        });
    }

    /** Removes one stored message. */
    public synchronized void deleteMessage(GotyeMessage message) {
        messages.remove(message);
        readBy.remove(message.dbId);
    }

    /** Stores the message as sent by the logged-in user (failed when offline), then onSendMessage. */
    public synchronized int sendMessage(final GotyeMessage message) {
        final int code;
        if (loginUser == null) {
            message.status = GotyeMessage.STATUS_SEND_FAILED;
            code = CODE_OFFLINE;
        } else {
            message.sender = loginUser;
            message.date = System.currentTimeMillis() / 1000;
            store(message, null);
            code = CODE_OK;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (GotyeDelegate delegate : listeners) {
                    delegate.onSendMessage(code, message);
                }
            }
        });
        return code;
    }
}

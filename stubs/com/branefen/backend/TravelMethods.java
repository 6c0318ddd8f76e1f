// Part of the backend stand-in (see BackendServer): the travel-note methods (lists, detail, comments,
// thumbs up, shares, publish, delete), the shine cards (post one, list them a page at a time, like one) and the sliced file upload the notes' videos go through. Notes
// and comments live in memory; an uploaded file is put together from its slices in a folder of the
// stand-in's own and answered by its file: URL.
package com.branefen.backend;

import com.branefen.libaccount.http.base.Methods;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class TravelMethods {

    private static final class Note {
        String id, accountId, nickName, userImg, content, videoUrl, lng, lat, address, createdDate;
        int shareNum;
        final Set<String> thumbs = ConcurrentHashMap.newKeySet();
        final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
    }

    private static final class Upload {
        String name, type;
        int sum;
        final Map<Integer, byte[]> slices = new TreeMap<>();
    }

    private final BackendServer backend;
    private final AccountMethods accounts;
    /** published notes, oldest first */
    private final List<Note> notes = new CopyOnWriteArrayList<>();
    /** upload token -> upload; file md5 -> URL of the finished file */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> files = new ConcurrentHashMap<>();
    private final File folder;
    /** shine cards, newest first */
    private final List<Map<String, Object>> cards = new CopyOnWriteArrayList<>();
    /** card id -> accounts that liked it */
    private final Map<String, Set<String>> cardLikes = new ConcurrentHashMap<>();

    TravelMethods(BackendServer backend, AccountMethods accounts) {
        this.backend = backend;
        this.accounts = accounts;
        try {
            folder = Files.createTempDirectory("backend-files").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void register() {
        backend.on(Methods.TRAVEL_NOTE_LIST, this::list);
        backend.on(Methods.TRAVEL_NOTE_THUMB_LIST, this::thumbList);
        backend.on(Methods.TRAVEL_NOTE_COMMENT_LIST, this::comments);
        backend.on(Methods.TRAVEL_DETAIL, p -> withNote(p, (note, account) -> data(view(note, account))));
        backend.on(Methods.TRAVEL_PUBLISH, p -> signedIn(p, account -> publish(p, account)));
        backend.on(Methods.TRAVEL_ADD_COMMENT, p -> signedIn(p, account -> comment(p, account)));
        backend.on(Methods.TRAVEL_THUMB_ADD, p -> withNote(p, (note, account) -> data(note.thumbs.add(account.accountId))));
        backend.on(Methods.TRAVEL_THUMB_CANCEL, p -> withNote(p, (note, account) -> data(note.thumbs.remove(account.accountId))));
        backend.on(Methods.TRAVEL_SHARE, p -> withNote(p, (note, account) -> data(++note.shareNum > 0)));
        backend.on(Methods.TRAVEL_DELETE, p -> withNote(p, (note, account) ->
                data(note.accountId.equals(account.accountId) && notes.remove(note))));
        backend.on("glsx.show.mobile.publishimgcard", p -> signedIn(p, account -> shinePost(p, account)));
        backend.on(Methods.SERVER_SHINE_LIST_CARD_SORT, this::shineList);
        backend.on(Methods.SERVER_COMMEND_CARD, p -> signedIn(p, account -> like(p, account)));
        backend.on(Methods.FILE_UPLOAD_GET_TOKEN, p -> signedIn(p, account -> uploadToken(p)));
        backend.on(Methods.FILE_UPLOAD_CHECK_BURST_INFO, p -> signedIn(p, account -> check(p)));
        backend.on(Methods.FILE_UPLOAD_UPLOAD_FILE, p -> signedIn(p, account -> slice(p)));
    }

    /** A page of the notes, of one account where fields names it; order asks for the newest first. */
    private Map<String, Object> list(Map<String, String> p) {
        List<Note> chosen = new ArrayList<>();
        for (Note note : notes) {
            if (empty(p.get("fields")) || note.accountId.equals(p.get("fields"))) {
                chosen.add(Boolean.parseBoolean(p.get("order")) ? 0 : chosen.size(), note);
            }
        }
        AccountMethods.Account account = accounts.signedIn(p);
        List<Object> page = new ArrayList<>();
        for (Note note : page(chosen, p)) {
            page.add(view(note, account));
        }
        return data(page);
    }

    private Map<String, Object> thumbList(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        List<Object> liked = new ArrayList<>();
        for (Note note : notes) {
            if (note.thumbs.contains(p.get("userId"))) {
                liked.add(view(note, account));
            }
        }
        return data(liked);
    }

    private Map<String, Object> comments(Map<String, String> p) {
        Note note = find(p.get("travelId"));
        return note == null ? BackendServer.reply(BackendServer.ERROR, "no such note") : data(page(note.comments, p));
    }

    /** The form sends the video's URL as the title, longitude and latitude as location and images, the address as tag. */
    private Map<String, Object> publish(Map<String, String> p, AccountMethods.Account account) {
        if (empty(p.get("travelTitle"))) {
            return BackendServer.reply(BackendServer.ERROR, "no video");
        }
        Note note = new Note();
        note.id = UUID.randomUUID().toString();
        note.accountId = account.accountId;
        note.nickName = account.nickName;
        note.userImg = account.portrait;
        note.videoUrl = p.get("travelTitle");
        note.content = p.get("travelContent");
        note.lng = p.get("travelLocation");
        note.lat = p.get("travelImgs");
        note.address = p.get("travelHashTag");
        note.createdDate = now();
        notes.add(note);
        return data(view(note, account));
    }

    private Map<String, Object> comment(Map<String, String> p, AccountMethods.Account account) {
        Note note = find(p.get("travelId"));
        if (note == null || empty(p.get("commentContent"))) {
            return BackendServer.reply(BackendServer.ERROR, "no note or no text");
        }
        Map<String, Object> comment = new LinkedHashMap<>();
        comment.put("nickName", account.nickName);
        comment.put("userImg", account.portrait);
        comment.put("content", p.get("commentContent"));
        comment.put("createdDate", now());
        note.comments.add(0, comment);
        return data(comment);
    }

    /** A shine card: the image is kept in the stand-in's folder with its width to height, the head text (URL-encoded by the app) is the card's text. */
    private Map<String, Object> shinePost(Map<String, String> p, AccountMethods.Account account) {
        File image = new File(folder, UUID.randomUUID() + ".jpg");
        Map<String, Object> card = new LinkedHashMap<>();
        try {
            Files.write(image.toPath(), Base64.getDecoder().decode(p.get("image")));
            java.awt.image.BufferedImage read = javax.imageio.ImageIO.read(image);
            card.put("pixelProportion", read == null ? 1.0 : (double) read.getWidth() / read.getHeight());
        } catch (IOException | IllegalArgumentException e) {
            return BackendServer.reply(BackendServer.ERROR, e.toString());
        }
        card.put("cardId", UUID.randomUUID().toString());
        card.put("cardImg", image.toURI().toString());
        card.put("smailUrl", image.toURI().toString());
        card.put("content", URLDecoder.decode(p.get("businessHeadText"), StandardCharsets.UTF_8));
        card.put("userId", account.accountId);
        card.put("userName", account.nickName);
        card.put("userImg", account.portrait);
        card.put("sendCardTime", now());
        cards.add(0, card);
        cardLikes.put((String) card.get("cardId"), ConcurrentHashMap.newKeySet());
        Map<String, Object> reply = BackendServer.ok();
        reply.put("portraitUrl", card.get("cardImg"));
        return reply;
    }

    /** The screen sends the page size as lng and the last card it holds as lat ("0": from the newest). */
    private Map<String, Object> shineList(Map<String, String> p) {
        AccountMethods.Account account = accounts.signedIn(p);
        List<Map<String, Object>> page = new ArrayList<>();
        boolean after = "0".equals(p.get("lat"));
        for (Map<String, Object> card : cards) {
            if (after && page.size() < Integer.parseInt(p.get("lng"))) {
                Map<String, Object> view = new LinkedHashMap<>(card);
                Set<String> likes = cardLikes.get(card.get("cardId"));
                view.put("interestNum", likes.size());
                view.put("curCommentStatus", account != null && likes.contains(account.accountId) ? 0 : 2);
                page.add(view);
            }
            after |= card.get("cardId").equals(p.get("lat"));
        }
        Map<String, Object> reply = BackendServer.ok();
        reply.put("results", page);
        return reply;
    }

    /** A command on a card (file: its id); imgType 0 is a like, once per account. */
    private Map<String, Object> like(Map<String, String> p, AccountMethods.Account account) {
        Set<String> likes = cardLikes.get(p.get("file"));
        if (likes == null || !"0".equals(p.get("imgType"))) {
            return BackendServer.reply(BackendServer.ERROR, "no such card or command");
        }
        likes.add(account.accountId);
        return BackendServer.ok();
    }

    private Map<String, Object> uploadToken(Map<String, String> p) {
        Upload upload = new Upload();
        upload.name = p.get("fileName");
        upload.type = p.get("fileType");
        upload.sum = Integer.parseInt(p.get("fileUpSum"));
        String token = UUID.randomUUID().toString();
        uploads.put(token, upload);
        return data(Map.of("token", token));
    }

    /** The screen sends the file's md5 as fileType and the upload token as fileMd5. */
    private Map<String, Object> check(Map<String, String> p) {
        String url = files.get(p.get("fileType"));
        Upload upload = uploads.get(p.get("fileMd5"));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("fileUploadStatus", url != null ? 1 : 0);
        detail.put("fileUrl", url);
        List<Map<String, Object>> slices = new ArrayList<>();
        if (upload != null) {
            for (Integer index : upload.slices.keySet()) {
                slices.add(Map.of("fragmentNum", index, "upStatus", 1));
            }
        }
        detail.put("listFragmentDetail", slices);
        return data(detail);
    }

    /** One slice: fragmentTotal is its number, fragmentMd5 the whole file's md5; the last one puts the file together. */
    private Map<String, Object> slice(Map<String, String> p) {
        Upload upload = uploads.get(p.get("fragmentToken"));
        if (upload == null) {
            return BackendServer.reply(BackendServer.ERROR, "no such upload");
        }
        Map<String, Object> result = new LinkedHashMap<>();
        synchronized (upload) {
            upload.slices.put(Integer.parseInt(p.get("fragmentTotal")), Base64.getDecoder().decode(p.get("partFile")));
            if (upload.slices.size() == upload.sum) {
                File file = new File(folder, UUID.randomUUID() + "." + upload.type);
                try {
                    for (byte[] part : upload.slices.values()) {
                        Files.write(file.toPath(), part, java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
                    }
                } catch (IOException e) {
                    return BackendServer.reply(BackendServer.ERROR, e.toString());
                }
                files.put(p.get("fragmentMd5"), file.toURI().toString());
                result.put("fileUrl", file.toURI().toString());
            }
        }
        result.put("updateStatus", 1);
        return data(result);
    }

    private Map<String, Object> view(Note note, AccountMethods.Account account) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", note.id);
        view.put("accountId", note.accountId);
        view.put("nickName", note.nickName);
        view.put("userImg", note.userImg);
        view.put("content", note.content);
        view.put("videoUrl", note.videoUrl);
        view.put("lng", note.lng);
        view.put("lat", note.lat);
        view.put("address", note.address);
        view.put("shareNum", note.shareNum);
        view.put("thumbNum", note.thumbs.size());
        view.put("commentNum", note.comments.size());
        view.put("createdDate", note.createdDate);
        view.put("thumbFlag", account != null && note.thumbs.contains(account.accountId) ? "Y" : "N");
        return view;
    }

    private interface NoteMethod {
        Map<String, Object> handle(Note note, AccountMethods.Account account);
    }

    private interface AccountMethod {
        Map<String, Object> handle(AccountMethods.Account account);
    }

    private Map<String, Object> signedIn(Map<String, String> p, AccountMethod method) {
        AccountMethods.Account account = accounts.signedIn(p);
        return account == null ? BackendServer.reply(BackendServer.SESSION_INVALID, "session invalid") : method.handle(account);
    }

    private Map<String, Object> withNote(Map<String, String> p, NoteMethod method) {
        return signedIn(p, account -> {
            Note note = find(p.get("travelId"));
            return note == null ? BackendServer.reply(BackendServer.ERROR, "no such note") : method.handle(note, account);
        });
    }

    private Note find(String id) {
        for (Note note : notes) {
            if (note.id.equals(id)) {
                return note;
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Integer.parseInt(p.get("pageSize"));
        int from = Math.min(all.size(), (Integer.parseInt(p.get("pageNum")) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> reply = BackendServer.ok();
        reply.put("data", data);
        return reply;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}

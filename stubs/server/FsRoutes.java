/*
 * Stand-in for the file server "fs" (part of the server stand-in, see StubServer).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the file server (key "fs"): uploads are kept in a temporary folder and served
 * back at the address the reply gives (http://127.0.0.1:PORT/fs/files/ID/NAME); downloads by
 * file id with the owner's token or a download credential, file information, credentials for the
 * other servers' protected files, and the upload role used by the video and file pickers.
 */
public class FsRoutes {

    static void register(final StubServer s) {
        final Data d = s.data;

        StubServer.Route upload = r -> {
            JsonObject u = r.user();
            if (r.files.isEmpty()) {
                throw new Req.ApiError(2, "没有文件");
            }
            JsonArray urls = new JsonArray();
            JsonArray infos = new JsonArray();
            JsonObject base = null;
            for (Req.Part p : r.files) {
                String fid = d.newId("fid");
                String name = p.fileName == null || p.fileName.isEmpty() ? fid : new File(p.fileName).getName();
                File dir = new File(s.uploadDir, fid);
                dir.mkdirs();
                File f = new File(dir, name);
                Files.write(f.toPath(), p.bytes);
                String url = s.address("fs") + "/files/" + fid + "/" + name;
                JsonObject info = d.insert("files", Data.o("id", fid, "name", name, "size", p.bytes.length,
                        "type", p.contentType, "uid", Data.s(u, "id"), "url", url, "path", f.getAbsolutePath(),
                        "pub", "1".equals(r.str("pub"))));
                urls.add(url);
                infos.add(publicInfo(info));
                int dot = name.lastIndexOf('.');
                base = Data.o("id", fid, "name", name, "size", p.bytes.length, "ext", dot < 0 ? "" : name.substring(dot + 1),
                        "pub", "files/" + fid + "/" + (dot < 0 ? name : name.substring(0, dot)));
            }
            if (urls.size() == 1) {
                // one file as the uploaders read it: data its address and base the file, whose
                // pub is its path here without the extension (served with or without one)
                JsonObject one = StubServer.ok(urls.get(0));
                one.add("base", base);
                return new StubServer.Whole(one);
            }
            return urls;
        };
        s.route("fs/usr/api/uload", upload);

        // files/ID/NAME: the uploaded bytes
        s.route("*/files", r -> {
            String[] parts = r.path.split("/");
            JsonObject f = parts.length > 1 ? d.byId("files", parts[1]) : null;
            if (f == null) {
                return new StubServer.Raw(404, "text/plain", "no such file".getBytes(Req.UTF8));
            }
            return bytesOf(f);
        });

        s.route("fs/usr/api/dload", r -> {
            JsonObject f = d.byId("files", r.need("fid"));
            if (f == null) {
                throw new Req.ApiError(404, "文件不存在");
            }
            String credential = r.str("credential");
            boolean byCredential = credential != null && r.need("fid").equals(d.credentials.get(credential));
            if (!byCredential) {
                JsonObject u = r.user();
                boolean mine = Data.s(u, "id").equals(Data.s(f, "uid"));
                if (!mine && !(f.has("pub") && f.get("pub").getAsBoolean())) {
                    throw new Req.ApiError(403, "没有下载权限");
                }
            }
            if (r.str("dl") == null || "1".equals(r.str("dl")) || credential != null) {
                return bytesOf(f);
            }
            return publicInfo(f);
        });

        s.route("fs/pub/api/info", r -> {
            String ids = r.any("fid", "fids", "id", "ids");
            JsonArray out = new JsonArray();
            if (ids != null) {
                for (String id : ids.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
                    JsonObject f = d.byId("files", id.trim());
                    if (f != null) {
                        out.add(publicInfo(f));
                    }
                }
            }
            return out;
        });

        // a credential for a protected file of any server
        s.route("*/usr/api/generateDownCredential", r -> {
            r.user();
            String fid = r.need("fid");
            String c = UUID.randomUUID().toString().replace("-", "");
            d.credentials.put(c, fid);
            return Data.o("credential", c, "serverTime", Data.now());
        });

        // direct upload of big files goes through this server too: the role names its upload URL
        s.route("fs/usr/api/getUploadRole", r -> {
            r.user();
            return Data.o("uploadUrl", s.address("fs") + "/usr/api/uload?token=" + r.str("token"),
                    "fileNames", r.str("fileNames", "[]"), "expire", Data.now() + 3600 * 1000);
        });

        // video play credential: the file's own address
        s.route("fs/usr/api/getVideoSTS", r -> {
            r.user();
            JsonObject f = d.byId("files", r.need("fid"));
            if (f == null) {
                throw new Req.ApiError(404, "文件不存在");
            }
            return Data.o("url", Data.s(f, "url"), "fid", Data.s(f, "id"), "expire", Data.now() + 3600 * 1000);
        });

        s.route("fs/usr/api/storeError", r -> d.insert("uploadErrors", Data.o("params", StubServer.GSON.toJsonTree(r.params),
                "body", r.body)));
    }

    static JsonObject publicInfo(JsonObject f) {
        JsonObject v = f.deepCopy();
        v.remove("path");
        v.remove("content");
        v.addProperty("fid", Data.s(f, "id"));
        return v;
    }

    /** the bytes of an uploaded file, or the text content a data-file entry gives */
    static StubServer.Raw bytesOf(JsonObject f) throws Exception {
        String type = Data.s(f, "type") == null ? "application/octet-stream" : Data.s(f, "type");
        if (f.has("path")) {
            return new StubServer.Raw(200, type, Files.readAllBytes(new File(Data.s(f, "path")).toPath()));
        }
        String content = Data.s(f, "content");
        return new StubServer.Raw(200, f.has("type") ? type : "text/plain; charset=utf-8",
                (content == null ? "" : content).getBytes(Req.UTF8));
    }
}

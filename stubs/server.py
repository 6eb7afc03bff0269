#!/usr/bin/env python3
"""Stand-in for the outside hosts the app calls (no machine here reaches them).

One HTTPS server on 127.0.0.1:443 that answers by the Host header:
  archive.org                  item metadata, downloads (302 to a mirror), folder listings,
                               item search, account login (a plain stand-in for the sign-in service)
  ia800100.us.archive.org /
  ia600100.us.archive.org      the two mirror hosts: file bytes with Range (206 / 416)
  catalog.example.com          the remote catalog overlay (stubs/catalog.json)
  releases.example.com         the release feed, computed from the newest stubs/release/app-<tag>.apk
Every answer is computed from real files under the data folder that make_items() writes at start.
Usage: server.py DATA_DIR CERT KEY
"""
import hashlib
import html
import json
import os
import random
import re
import ssl
import struct
import sys
import urllib.parse
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
CATALOG_KT = os.path.join(HERE, "..", "src/main/java/io/github/lorvovik/emuhelper/data/config/Catalog.kt")
MIRRORS = ["ia800100.us.archive.org", "ia600100.us.archive.org"]
LINK = re.compile(r'https://archive\.org/download/[^"\s]+')


def catalog_links():
    text = open(CATALOG_KT, encoding="utf-8").read() + open(os.path.join(HERE, "catalog.json")).read()
    return sorted(set(LINK.findall(text)))


def make_items(data):
    """Writes sample items for every catalog link: a folder of files of a few sizes, or the named file.
    The first folder item also gets one file over 8 MiB (for the adaptive engine); retro_sample_pack
    also gets two stored RAR archives (see rar()) and one .rar that is not an archive."""
    items = os.path.join(data, "items")
    big = True
    for n, link in enumerate(catalog_links()):
        parts = [urllib.parse.unquote(p) for p in link[len("https://archive.org/download/"):].split("/")]
        ident, rest = parts[0], [p for p in parts[1:] if p]
        if rest and "." in rest[-1]:
            files = {"/".join(rest): 3000 + n}
        else:
            base = "/".join(rest + [ident.replace("_", " ").title()])
            files = {f"{base} (USA).zip": 1024 + n, f"{base} (Europe).zip": 20000 + n, f"{base} (Japan).7z": 5000 + n}
            if big:
                files[f"{base} Big (World).zip"], big = 9 * 1024 * 1024 + 123, False
        if ident == "retro_sample_pack":
            files[f"{base} Disc (USA).rar"] = rar(["Disc 1.bin", "Disc 1.cue"])
            files[f"{base} Tools (USA).rar"] = rar(["Tools.txt"])
            files[f"{base} Broken (USA).rar"] = 700
        for rel, size in files.items():
            path = os.path.join(items, ident, rel)
            if not os.path.exists(path):
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(size if isinstance(size, bytes) else random.Random(rel).randbytes(size))


def rar_block(kind, flags, body):
    """A RAR 4 block: CRC-32 (low 16 bits) of everything after it, type, flags, size, body; little-endian."""
    rest = struct.pack("<BHH", kind, flags, 7 + len(body)) + body
    return struct.pack("<H", zlib.crc32(rest) & 0xFFFF) + rest


def rar(names):
    """A stored (uncompressed) RAR 4 archive; each file holds its own name, one line repeated 50 times."""
    out = b"Rar!\x1a\x07\x00" + rar_block(0x73, 0, bytes(6))
    dos_time = ((2020 - 1980) << 25) | (1 << 21) | (1 << 16)
    for name in names:
        data, raw = (name + "\n").encode() * 50, name.encode()
        head = struct.pack("<IIBIIBBHI", len(data), len(data), 0, zlib.crc32(data), dos_time, 20, 0x30, len(raw), 0x20)
        out += rar_block(0x74, 0x8000, head + raw) + data
    return out + rar_block(0x7B, 0x4000, b"")


def read_lines(name):
    path = os.path.join(HERE, name)
    return [l.split() for l in open(path) if l.strip() and not l.startswith("#")]


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body=b"", ctype="application/json", headers=()):
        if isinstance(body, str):
            body = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def item_dir(self, ident):
        path = os.path.join(self.server.data, "items", ident)
        return path if ident and os.path.isdir(path) else None

    def logged_in(self):
        cookies = self.headers.get("Cookie", "")
        return any(c.strip().startswith("logged-in-user=") for c in cookies.split(";"))

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        host = (self.headers.get("Host") or "").split(":")[0]
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        if host in MIRRORS:
            m = re.match(r"^/1/items/([^/]+)/(.+)$", path)
            return self.serve_file(m) if m else self.send(404, "not found", "text/plain")
        if host == "catalog.example.com" and path == "/emuhelper/catalog.json":
            return self.send(200, open(os.path.join(HERE, "catalog.json"), "rb").read())
        if host == "releases.example.com":
            return self.release(path)
        if host != "archive.org":
            return self.send(404, "unknown host", "text/plain")
        if path.startswith("/metadata/"):
            return self.metadata(path[len("/metadata/"):].strip("/"))
        if path == "/advancedsearch.php":
            return self.search(urllib.parse.parse_qs(url.query).get("q", [""])[0])
        if path.startswith("/download/"):
            return self.download(path[len("/download/"):])
        self.send(404, "not found", "text/plain")

    def do_POST(self):
        host = (self.headers.get("Host") or "").split(":")[0]
        if host != "archive.org" or self.path.split("?")[0] != "/account/login":
            return self.send(404, "not found", "text/plain")
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode())
        user, password = form.get("username", [""])[0], form.get("password", [""])[0]
        if [user, password] in read_lines("accounts.txt"):
            sig = hashlib.sha256(user.encode()).hexdigest()[:16]
            return self.send(200, '{"status":"ok"}', headers=[
                ("Set-Cookie", f"logged-in-user={urllib.parse.quote(user)}; Domain=.archive.org; Path=/; Max-Age=86400"),
                ("Set-Cookie", f"logged-in-sig={sig}; Domain=.archive.org; Path=/; Max-Age=86400")])
        self.send(200, '{"status":"bad_login","message":"Incorrect email or password."}')

    def files_of(self, ident):
        root = self.item_dir(ident)
        out = []
        for dirpath, _, names in os.walk(root):
            for name in sorted(names):
                full = os.path.join(dirpath, name)
                md5 = hashlib.md5(open(full, "rb").read()).hexdigest()
                out.append({"name": os.path.relpath(full, root), "size": str(os.path.getsize(full)),
                            "md5": md5, "source": "original"})
        return out

    def restricted(self, ident):
        return [ident] in read_lines("restricted.txt")

    def metadata(self, ident):
        if not self.item_dir(ident):
            return self.send(200, "{}")
        meta = {"identifier": ident, "title": ident.replace("_", " ")}
        if self.restricted(ident):
            meta["access-restricted-item"] = "true"
        self.send(200, json.dumps({"metadata": meta, "d1": MIRRORS[0], "d2": MIRRORS[1],
                                   "dir": f"/1/items/{ident}", "files": self.files_of(ident)}))

    def download(self, rest):
        ident, _, rel = rest.partition("/")
        root = self.item_dir(ident)
        target = os.path.join(root, rel) if root else None
        if target and os.path.isfile(target):
            if self.restricted(ident) and not self.logged_in():
                return self.send(403, "restricted item: sign in", "text/plain")
            loc = f"https://{MIRRORS[0]}/1/items/{ident}/{urllib.parse.quote(rel)}"
            return self.send(302, "", "text/plain", [("Location", loc)])
        if target and os.path.isdir(target):
            links = "".join(f'<a href="{html.escape(n)}">{html.escape(n)}</a>\n' for n in sorted(os.listdir(target)))
            return self.send(200, f"<html><body><pre>{links}</pre></body></html>", "text/html")
        self.send(404, "not found", "text/plain")

    def serve_file(self, m):
        root = self.item_dir(m.group(1))
        full = os.path.join(root, m.group(2)) if root else None
        if not full or not os.path.isfile(full):
            return self.send(404, "not found", "text/plain")
        size = os.path.getsize(full)
        rng = re.match(r"bytes=(\d+)-(\d*)$", self.headers.get("Range", ""))
        start, end, code = 0, size - 1, 200
        if rng:
            start = int(rng.group(1))
            end = min(int(rng.group(2)), size - 1) if rng.group(2) else size - 1
            if start >= size or start > end:
                return self.send(416, "", "text/plain", [("Content-Range", f"bytes */{size}")])
            code = 206
        with open(full, "rb") as f:
            f.seek(start)
            body = f.read(end - start + 1)
        headers = [("Accept-Ranges", "bytes")]
        if code == 206:
            headers.append(("Content-Range", f"bytes {start}-{end}/{size}"))
        self.send(code, body, "application/octet-stream", headers)

    def search(self, q):
        words = [w.lower() for w in re.findall(r"[A-Za-z0-9]+", q) if w.lower() not in ("and", "or", "title", "identifier")]
        docs = []
        for ident in sorted(os.listdir(os.path.join(self.server.data, "items"))):
            title = ident.replace("_", " ")
            hay = (ident + " " + title).lower()
            if words and all(w in hay for w in words):
                docs.append({"identifier": ident, "title": title})
        self.send(200, json.dumps({"response": {"numFound": len(docs), "docs": docs[:50]}}))

    def release(self, path):
        rel = os.path.join(HERE, "release")
        apks = sorted((f for f in os.listdir(rel) if f.startswith("app-") and f.endswith(".apk")),
                      key=lambda f: [int(x) for x in f[4:-4].split(".")])
        if path == "/emuhelper/latest.json" and apks:
            tag = apks[-1][4:-4]
            notes = "".join(l for l in open(os.path.join(rel, "notes.txt")) if not l.startswith("#")).strip()
            return self.send(200, json.dumps({"tag": tag, "notes": notes,
                                              "apk": f"https://releases.example.com/emuhelper/{apks[-1]}"}))
        name = path.rsplit("/", 1)[-1]
        if path.startswith("/emuhelper/") and name in apks:
            return self.send(200, open(os.path.join(rel, name), "rb").read(), "application/vnd.android.package-archive")
        self.send(404, "not found", "text/plain")


if __name__ == "__main__":
    data, cert, key = sys.argv[1:4]
    make_items(data)
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.data = data
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    print("stand-in listening on 127.0.0.1:443", flush=True)
    server.serve_forever()

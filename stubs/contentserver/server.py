"""Stand-in for the app's content server (the Domain setting): serves the files of a content
folder over HTTP with Content-Length and Last-Modified, answers HEAD, builds each venue's
package {UUID}/{UUID}.zip from the venue's folder, and keeps each POST body in a folder.

Usage: python3 server.py PORT CONTENT_DIR RECEIVED_DIR
"""
import email.utils
import io
import mimetypes
import os
import posixpath
import sys
import time
import urllib.parse
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# The files of a venue folder that go into its package, as MapActivity.loadMap unpacks them.
PACKAGE_FILES = ("items.xml", "vertices.xml", "edges.xml", "levels.xml", "categories-en.xml",
                 "configuration.xml")


def package_members(venue_dir):
    return sorted(name for name in os.listdir(venue_dir)
                  if name in PACKAGE_FILES or name.endswith(".jpg"))


def build_package(venue_dir):
    """The zip of the venue's package files and the newest modification time among them."""
    buf = io.BytesIO()
    newest = 0
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as zf:
        for name in package_members(venue_dir):
            path = os.path.join(venue_dir, name)
            mtime = os.path.getmtime(path)
            newest = max(newest, mtime)
            info = zipfile.ZipInfo(name, date_time=time.localtime(mtime)[:6])
            info.compress_type = zipfile.ZIP_DEFLATED
            with open(path, "rb") as f:
                zf.writestr(info, f.read())
    return buf.getvalue(), newest


class Handler(BaseHTTPRequestHandler):
    content_dir = "."
    received_dir = "."

    def resolve(self):
        """The body, its type and its modification time for the request path, or None."""
        path = urllib.parse.urlsplit(self.path).path
        parts = [p for p in posixpath.normpath(urllib.parse.unquote(path)).split("/") if p]
        if any(p in ("..", ".") for p in parts):
            return None
        local = os.path.join(self.content_dir, *parts)
        if os.path.isfile(local):
            with open(local, "rb") as f:
                body = f.read()
            ctype = mimetypes.guess_type(local)[0] or "application/octet-stream"
            return body, ctype, os.path.getmtime(local)
        # {UUID}/{UUID}.zip is made from the folder {UUID}
        if len(parts) == 2 and parts[1] == parts[0] + ".zip":
            venue_dir = os.path.join(self.content_dir, parts[0])
            if os.path.isdir(venue_dir) and package_members(venue_dir):
                body, mtime = build_package(venue_dir)
                return body, "application/zip", mtime
        return None

    def send_file(self, with_body):
        found = self.resolve()
        if found is None:
            self.send_error(404)
            return
        body, ctype, mtime = found
        self.send_response(200)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Last-Modified", email.utils.formatdate(mtime, usegmt=True))
        self.end_headers()
        if with_body:
            self.wfile.write(body)

    def do_GET(self):
        self.send_file(True)

    def do_HEAD(self):
        self.send_file(False)

    def do_POST(self):
        """Keeps the body as RECEIVED_DIR/<last path segment>-<n>.txt and answers with that name."""
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        segment = urllib.parse.urlsplit(self.path).path.rstrip("/").split("/")[-1] or "post"
        n = len([f for f in os.listdir(self.received_dir) if f.startswith(segment + "-")]) + 1
        name = "%s-%d.txt" % (segment, n)
        with open(os.path.join(self.received_dir, name), "wb") as f:
            f.write(body)
        reply = name.encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


def main():
    port, content_dir, received_dir = int(sys.argv[1]), sys.argv[2], sys.argv[3]
    os.makedirs(received_dir, exist_ok=True)
    Handler.content_dir = os.path.abspath(content_dir)
    Handler.received_dir = os.path.abspath(received_dir)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()

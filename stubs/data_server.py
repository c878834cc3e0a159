#!/usr/bin/env python3
"""Replacement for the app's data server, which cannot be had here.

It is reached as an HTTP proxy (the JVM's http.proxyHost/http.proxyPort), so each request line
carries the whole URL and this one server answers for every host the app names:
  :12056/mr_idx/default.zip          the data package: database, flags, CDVS/, History/
  :12056/mr_idx/<CODE>.zip           a currency's recognition package (404 for an unknown code)
  :12055/update                      the exchange rates, read from the rates file on each request
  /banknote_img/<code>/<image>.jpg   a banknote image (404 when unknown)
  /flags/<code>.png                  a country's flag (404 when unknown)

Usage: data_server.py [PORT] [RATES_FILE]
"""
import datetime
import io
import json
import os
import sqlite3
import struct
import sys
import tempfile
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SCHEMA = os.path.join(HERE, "data", "moneyreader.sql")
RATES = os.path.join(HERE, "data", "rates.json")
# the flag names of Config.listCommonCurrencies
COMMON_FLAGS = ["AUS", "CHE", "DNK", "EUR", "ENG", "MAR", "NOR", "NZL", "USA"]
# the banknotes that default.zip brings a recognition package for
DEFAULT_PACKAGES = ["USD", "EUR", "VND"]


def database():
    """The database as built from the schema file, open in memory."""
    db = sqlite3.connect(":memory:")
    with open(SCHEMA, encoding="utf-8") as f:
        db.executescript(f.read())
    return db


def png(name, size=24):
    """A small square of one colour, told apart by its name."""
    h = zlib.crc32(name.encode())
    rgb = bytes([60 + h % 160, 60 + (h >> 8) % 160, 60 + (h >> 16) % 160])
    raw = b"".join(b"\0" + rgb * size for _ in range(size))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def image_names(db, code):
    return [r[0] for r in db.execute("SELECT image_name FROM banknote_image WHERE code=? ORDER BY image_name", (code,))]


def add_package(zf, prefix, names):
    """A recognition package: one index file for each banknote image of the currency."""
    if prefix:
        zf.writestr(prefix, b"")
    for name in names:
        zf.writestr(prefix + name + ".idx", name + "\n")


def default_zip():
    db = database()
    with tempfile.TemporaryDirectory() as tmp:
        path = os.path.join(tmp, "MoneyReader.sqlite")
        target = sqlite3.connect(path)
        db.backup(target)
        target.close()
        with open(path, "rb") as f:
            sqlite_bytes = f.read()
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as zf:
        zf.writestr("default/", b"")
        zf.writestr("default/MoneyReader.sqlite", sqlite_bytes)
        zf.writestr("default/currency_flags/", b"")
        flags = [r[0] for r in db.execute("SELECT code FROM country")] + COMMON_FLAGS
        for flag in sorted(set(flags)):
            zf.writestr("default/currency_flags/%s.png" % flag, png(flag))
        zf.writestr("default/CDVS/", b"")
        for code in DEFAULT_PACKAGES:
            add_package(zf, "default/CDVS/%s/" % code, image_names(db, code))
        zf.writestr("default/History/", b"")
    return out.getvalue()


def currency_zip(code):
    db = database()
    if not db.execute("SELECT 1 FROM banknote WHERE code=?", (code,)).fetchone():
        return None
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as zf:
        add_package(zf, "", image_names(db, code))
    return out.getvalue()


def rates(rates_file):
    with open(rates_file, encoding="utf-8") as f:
        table = json.load(f)
    stamp = datetime.datetime.fromtimestamp(os.stat(rates_file).st_mtime, datetime.timezone.utc)
    body = {"last_update": stamp.strftime("%Y-%m-%dT%H:%M:%S"),
            "rate": [{"base_banknote_code": "USD", "rate_banknote_code": code, "rate": rate}
                     for code, rate in table.items()]}
    return json.dumps(body).encode()


class Handler(BaseHTTPRequestHandler):
    rates_file = RATES

    def do_GET(self):
        url = urlsplit(self.path)
        port, parts = url.port, url.path.strip("/").split("/")
        body, kind = None, "application/octet-stream"
        try:
            if port == 12055 and url.path == "/update":
                body, kind = rates(self.rates_file), "application/json"
            elif port == 12056 and len(parts) == 2 and parts[0] == "mr_idx" and parts[1].endswith(".zip"):
                code = parts[1][:-4]
                body, kind = default_zip() if code == "default" else currency_zip(code), "application/zip"
            elif len(parts) == 3 and parts[0] == "banknote_img" and parts[2].endswith("_1.jpg"):
                image = parts[2][:-len("_1.jpg")]
                if image.split("_")[0] == parts[1] and image in image_names(database(), parts[1]):
                    body, kind = png(image, 64), "image/png"
            elif len(parts) == 2 and parts[0] == "flags" and parts[1].endswith(".png"):
                code = parts[1][:-4]
                if database().execute("SELECT 1 FROM country WHERE code=?", (code,)).fetchone():
                    body, kind = png(code), "image/png"
        except (OSError, ValueError) as e:
            self.send_error(500, str(e))
            return
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("data_server: " + fmt % args + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18056
    if len(sys.argv) > 2:
        Handler.rates_file = sys.argv[2]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("data server on 127.0.0.1:%d" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""Stand-in for the remote servers the launcher calls by fixed URL (they cannot be had here).

One small server on 127.0.0.1:80 (http) and :443 (https) that answers by host name:
  api.tvguide.example     /channels, /channels/now_playing, /channels/live_channels (EPG)
  any host                /.../<name>.png: the placeholder image stubs/data/images/<name>.png
  api.listings.example    /<type>/<remote id> (program details)
  api.openweathermap.org  /data/2.5/weather (current weather of a city)
  api.timezonedb.com      / (current time of a zone)
  hash.example            POST /hash/hash_app.php (stream hash, basic auth with the credentials of
                          hash_credentials.json: 401 with WWW-Authenticate: Basic until they come)
Answers are computed from the data files in stubs/data (copied to <state>/data at start, read on each
request) and from the request and the current time. At start it writes <state>/hosts (for the JVM's
-Djdk.net.hosts.file) and a self-signed certificate with the trust store <state>/truststore.p12, then
prints READY.

Usage: python3 stubs/server/standin.py [state-dir]      (default: .standin)
"""
import base64
import datetime
import hashlib
import json
import os
import shutil
import socket
import ssl
import subprocess
import sys
import threading
import time
import urllib.parse
import zoneinfo
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HOSTS = ["api.tvguide.example", "api.listings.example", "api.programs.example", "hash.example",
         "cdn.example", "api.openweathermap.org", "api.timezonedb.com"]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
STATE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".standin")
DATA = os.path.join(STATE, "data")
TRUST_PASSWORD = "changeit"


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def epg(path, query):
    """The EPG API: refuses a request without api_key and device."""
    if not query.get("api_key") or not query.get("device"):
        return 401, {"error": "api_key and device are required"}
    if path == "/channels":
        return 200, load("channels.json")
    if path == "/channels/live_channels":
        return 200, load("live_channels.json")
    if path == "/channels/now_playing":
        return 200, now_playing(load("schedule.json"), datetime.datetime.now())
    return 404, {"error": "not found"}


def now_playing(schedule, now):
    """The schedule's daily slots that are on the air at `now` (local time), as dated airings."""
    day = now.replace(hour=0, minute=0, second=0, microsecond=0)
    airings = []
    for entry in schedule:
        start = day + daily(entry["start"])
        end = day + daily(entry["end"])
        if start <= now < end:
            airing = {k: v for k, v in entry.items() if k not in ("start", "end")}
            # one id per airing: the slot's id and the day
            airing["id"] = entry["id"] * 100000 + day.toordinal() % 100000
            airing["start_at"] = start.strftime("%Y-%m-%d %H:%M:%S")
            airing["end_at"] = end.strftime("%Y-%m-%d %H:%M:%S")
            airings.append(airing)
    return airings


def daily(hhmm):
    hours, minutes = hhmm.split(":")
    return datetime.timedelta(hours=int(hours), minutes=int(minutes))


def program_details(path, query):
    """The program details API: /<type>/<remote id>, 404 for a program it does not know."""
    if not query.get("api_key"):
        return 401, {"error": "api_key is required"}
    details = load("program_details.json").get(path.strip("/").lower())
    if details is None:
        return 404, {"error": "program not found"}
    return 200, details


def weather(query):
    """OpenWeatherMap's current weather for q=City[,country]."""
    city = query.get("q", "").split(",")[0].strip()
    cities = load("weather.json")
    match = next((name for name in cities if name.lower() == city.lower()), None)
    if match is None:
        return 404, {"cod": "404", "message": "city not found"}
    c = cities[match]
    zone = zoneinfo.ZoneInfo(c["zone"])
    today = datetime.datetime.now(zone).replace(hour=0, minute=0, second=0, microsecond=0)
    metric = query.get("units") == "metric"

    def temp(celsius):
        return round(celsius if metric else celsius + 273.15, 2)

    return 200, {
        "cod": 200, "name": match, "dt": int(time.time()),
        "sys": {"country": c["country"], "sunrise": int((today + daily(c["sunrise"])).timestamp()),
                "sunset": int((today + daily(c["sunset"])).timestamp())},
        "main": {"temp": temp(c["temp"]), "temp_min": temp(c["temp_min"]), "temp_max": temp(c["temp_max"])},
        "weather": [c["weather"]],
    }


def timezone(query):
    """TimeZoneDB: the zone's offset and its local time as a timestamp."""
    if not query.get("key"):
        return 200, {"status": "FAILED", "message": "Invalid API key."}
    try:
        zone = zoneinfo.ZoneInfo(query.get("zone", ""))
    except (zoneinfo.ZoneInfoNotFoundError, ValueError):
        return 200, {"status": "FAILED", "message": "Record not found."}
    now = datetime.datetime.now(zone)
    offset = int(now.utcoffset().total_seconds())
    return 200, {"status": "OK", "message": "", "zoneName": query["zone"], "gmtOffset": offset,
                 "timestamp": int(now.timestamp()) + offset}


def stream_hash(authorization, client):
    """The stream's wmsAuthSign: the server time, a digest of client, secret and time, the validity."""
    config = load("hash_credentials.json")
    expected = "Basic " + base64.b64encode(
        ("%s:%s" % (config["username"], config["password"])).encode()).decode()
    if authorization != expected:
        return None
    server_time = datetime.datetime.now(datetime.timezone.utc).strftime("%m/%d/%Y %I:%M:%S %p")
    digest = hashlib.md5(("%s%s%s%s" % (client, config["secret"], server_time,
                                        config["validminutes"])).encode()).digest()
    token = "server_time=%s&hash_value=%s&validminutes=%s" % (
        server_time, base64.b64encode(digest).decode(), config["validminutes"])
    return base64.b64encode(token.encode()).decode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        url = urllib.parse.urlsplit(self.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if host != "hash.example" or url.path != "/hash/hash_app.php":
            return self.send_bytes(404, "text/plain", b"")
        token = stream_hash(self.headers.get("Authorization"), self.client_address[0])
        if token is None:
            return self.send_bytes(401, "text/plain", b"", [("WWW-Authenticate", 'Basic realm="hash"')])
        self.send_bytes(200, "text/plain", token.encode())

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        query = dict(urllib.parse.parse_qsl(url.query))
        host = (self.headers.get("Host") or "").split(":")[0]
        try:
            if url.path.endswith(".png"):
                # the image hosts: every host serves the placeholder images by file name
                return self.send_file(os.path.join(DATA, "images", os.path.basename(url.path)))
            if host == "api.tvguide.example":
                status, body = epg(url.path, query)
            elif host == "api.listings.example":
                status, body = program_details(url.path, query)
            elif host == "api.openweathermap.org" and url.path == "/data/2.5/weather":
                status, body = weather(query)
            elif host == "api.timezonedb.com":
                status, body = timezone(query)
            else:
                status, body = 404, {"error": "not found"}
            self.send_bytes(status, "application/json", json.dumps(body).encode())
        except (OSError, ValueError) as e:
            # a data file that is missing or not JSON
            self.send_bytes(500, "application/json", json.dumps({"error": str(e)}).encode())

    def send_file(self, path):
        if not os.path.isfile(path):
            return self.send_bytes(404, "text/plain", b"not found")
        with open(path, "rb") as f:
            self.send_bytes(200, "image/png", f.read())

    def send_bytes(self, status, content_type, body, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("standin: %s %s\n" % (self.headers.get("Host"), fmt % args))


def prepare():
    shutil.rmtree(DATA, ignore_errors=True)
    shutil.copytree(os.path.join(ROOT, "data"), DATA)
    with open(os.path.join(STATE, "hosts"), "w") as f:
        f.write("127.0.0.1 %s %s localhost\n" % (" ".join(HOSTS), socket.gethostname()))
    cert, key = os.path.join(STATE, "cert.pem"), os.path.join(STATE, "key.pem")
    trust = os.path.join(STATE, "truststore.p12")
    if not os.path.exists(trust):
        san = ",".join("DNS:" + h for h in HOSTS)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "365",
                        "-subj", "/CN=standin", "-addext", "subjectAltName=" + san,
                        "-keyout", key, "-out", cert], check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                        "-keystore", trust, "-storetype", "PKCS12", "-storepass", TRUST_PASSWORD],
                       check=True, capture_output=True)
    return cert, key


def main():
    os.makedirs(STATE, exist_ok=True)
    cert, key = prepare()
    http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    threading.Thread(target=https.serve_forever, daemon=True).start()
    print("READY", flush=True)
    http.serve_forever()


if __name__ == "__main__":
    main()

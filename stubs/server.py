#!/usr/bin/env python3
"""Stand-in for the WooCommerce store and the track service, for running and testing the app on
this machine: every answer is computed from data.json. Start: python3 stubs/server.py [PORT]
(8765 by default, as the app's shop_woo_url and tracks_url settings say)."""
import hashlib, io, json, math, os, re, struct, sys, threading, wave, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json")))
ORDERS = list(DATA["orders"])
LOCK = threading.Lock()
PRODUCTS = {p["id"]: p for p in DATA["products"]}


def token(user):
    return hashlib.sha256((user["username"] + ":" + user["password"]).encode()).hexdigest()[:32]


def page(items, q, size=10):
    n, per = int(q.get("page", 1)), int(q.get("per_page", size))
    return items[(n - 1) * per:n * per]


def png():
    row = b"\0" + bytes((120, 144, 156)) * 64
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 64, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * 64)) + chunk(b"IEND", b""))


def clip(track_id):
    out = io.BytesIO()
    with wave.open(out, "wb") as w:
        w.setnchannels(1), w.setsampwidth(1), w.setframerate(8000)
        w.writeframes(bytes(int(128 + 60 * math.sin(i * (220 + 20 * track_id) * 2 * math.pi / 8000)) for i in range(4000)))
    return out.getvalue()


class Handler(BaseHTTPRequestHandler):
    def send(self, status, body, kind="application/json"):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def customer(self):
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer "):
            return None
        return next((u["username"] for u in DATA["users"] if token(u) == auth[7:]), False)

    def base(self):
        return "http://" + self.headers.get("Host", "127.0.0.1")

    def product(self, p):
        return {"id": p["id"], "name": p["name"], "price": "%.2f" % p["price"], "tax_rate": p["tax"],
                "featured": p["featured"], "on_sale": p["sale"], "stock_status": "instock" if p["stock"] else "outofstock",
                "categories": [{"id": c} for c in p["cats"]], "images": [{"src": self.base() + "/img/p%d.png" % p["id"]}]}

    def order(self, o):
        total = sum(PRODUCTS[i]["price"] * (1 + PRODUCTS[i]["tax"] / 100) * n for i, n in o["items"])
        return {"id": o["id"], "date_created": o["date"], "total": "%.2f" % total, "currency": "EUR",
                "line_items": [{"product_id": i, "quantity": n} for i, n in o["items"]]}

    def track(self, t):
        url = self.base() + "/tracks/"
        return {"id": t[0], "title": t[1], "user": {"username": DATA["artists"][str(t[2])]},
                "stream_url": url + "stream/%d" % t[0], "download_url": url + "download/%d" % t[0],
                "permalink_url": url + str(t[0])}

    def tracks(self, ids):
        return [self.track(t) for i in ids for t in DATA["tracks"] if t[0] == i]

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        path = url.path
        if path.startswith("/img/"):
            return self.send(200, png(), "image/png")
        if path == "/wp-json/wc/v3/products":
            items = [p for p in DATA["products"]
                     if ("category" not in q or int(q["category"]) in p["cats"])
                     and (q.get("featured") != "true" or p["featured"]) and (q.get("on_sale") != "true" or p["sale"])
                     and (q.get("stock_status") != "instock" or p["stock"])
                     and float(q.get("min_price", 0)) <= p["price"] <= float(q.get("max_price", 0) or math.inf)
                     and q.get("search", "").lower() in p["name"].lower()]
            key = {"price": "price", "popularity": "sales", "rating": "rating"}.get(q.get("orderby"), "date")
            items.sort(key=lambda p: (p[key], p["id"]), reverse=q.get("order", "desc") == "desc")
            return self.send(200, [self.product(p) for p in page(items, q)])
        if path == "/wp-json/wc/v3/products/categories":
            items = [c for c in DATA["categories"] if "parent" not in q or c["parent"] == int(q["parent"])]
            return self.send(200, page([{"id": c["id"], "name": c["name"], "parent": c["parent"],
                                         "image": {"src": self.base() + "/img/c%d.png" % c["id"]} if c["image"] else None}
                                        for c in items], q))
        if path == "/wp-json/wc/v3/orders":
            user = self.customer()
            if user is False:
                return self.send(401, {"code": "invalid_token"})
            with LOCK:
                items = sorted((o for o in ORDERS if user is None or o["customer"] == user), key=lambda o: -o["id"])
            return self.send(200, [self.order(o) for o in page(items, q)])
        m = re.fullmatch(r"/tracks/(users|playlists)/(\d+)/tracks", path)
        if m:
            if q.get("client_id") != DATA["client_id"]:
                return self.send(401, {"error": "client_id"})
            ids = ([t[0] for t in DATA["tracks"] if t[2] == int(m[2])] if m[1] == "users"
                   else DATA["playlists"].get(m[2]))
            if ids is None:
                return self.send(404, {"error": "not found"})
            offset, limit = int(q.get("offset", 0)), int(q.get("limit", 20))
            more = offset + limit < len(ids)
            next_href = self.base() + path + "?offset=%d&limit=%d" % (offset + limit, limit) if more else None
            return self.send(200, {"collection": self.tracks(ids[offset:offset + limit]), "next_href": next_href})
        m = re.fullmatch(r"/tracks/(stream|download)/(\d+)", path)
        if m and q.get("client_id") == DATA["client_id"]:
            return self.send(200, clip(int(m[2])), "audio/wav")
        m = re.fullmatch(r"/radio/(\w+)", path)
        if m and m[1] in DATA["radio"]:
            ids, size = DATA["radio"][m[1]], DATA["radio_page_size"]
            n = int(q.get("page", 1))
            return self.send(200, {"tracks": self.tracks(ids[(n - 1) * size:n * size]), "pages": math.ceil(len(ids) / size)})
        self.send(404, {"error": "not found"})

    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if self.path == "/wp-json/jwt-auth/v1/token":
            user = next((u for u in DATA["users"]
                         if u["username"] == body.get("username") and u["password"] == body.get("password")), None)
            if user is None:
                return self.send(403, {"code": "incorrect_password"})
            return self.send(200, {"token": token(user), "user_display_name": user["username"]})
        if self.path == "/wp-json/wc/v3/orders":
            user = self.customer()
            items = [(int(l["product_id"]), int(l["quantity"])) for l in body.get("line_items", [])]
            if user is False or not items or any(i not in PRODUCTS or n < 1 for i, n in items):
                return self.send(400, {"code": "invalid_order"})
            with LOCK:
                order = {"id": max(o["id"] for o in ORDERS) + 1, "customer": user, "date": "2026-12-16", "items": items}
                ORDERS.append(order)
            return self.send(201, self.order(order))
        self.send(404, {"error": "not found"})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8765), Handler).serve_forever()

#!/usr/bin/env python3
"""Backend stand-in: one small server for the app's .example hosts, which can't be had here.

The app reaches it unchanged through the JVM proxy settings (http.proxyHost=127.0.0.1,
http.proxyPort=PORT): each request line holds the absolute URL. Routes are keyed by host and
path; for ThinkPHP-style URLs (?s=/Api/...) the path is the s value. Form fields that the app
sends as one authcode-encoded "code" field are decoded with the key that the app used.

    python3 stubs/backend.py [PORT]     (default 8765)
"""
import base64, hashlib, json, os, random, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()


def md5(text):
    return hashlib.md5(text.encode("utf-8") if isinstance(text, str) else text).hexdigest()


def authcode_decode(code, key):
    """The PHP authcode scheme, DECODE side; None when the check part does not match."""
    key = md5(key)
    keya, keyb = md5(key[:16]), md5(key[16:])
    keyc = code[:4]
    cryptkey = (keya + md5(keya + keyc)).encode()
    data = code[4:]
    data = base64.b64decode(data + "=" * (-len(data) % 4))
    box = list(range(256))
    rndkey = [cryptkey[i % len(cryptkey)] for i in range(256)]
    j = 0
    for i in range(256):
        j = (j + box[i] + rndkey[i]) % 256
        box[i], box[j] = box[j], box[i]
    out = bytearray()
    a = j = 0
    for byte in data:
        a = (a + 1) % 256
        j = (j + box[a]) % 256
        box[a], box[j] = box[j], box[a]
        out.append(byte ^ box[(box[a] + box[j]) % 256])
    try:
        expiry = int(out[:10])
        if (expiry == 0 or expiry > time.time()) and out[10:26].decode() == md5(out[26:] + keyb.encode())[:16]:
            return out[26:].decode("utf-8")
    except ValueError:
        pass
    return None


def coded(form, key):
    """The fields inside the form's "code" field, or None when it doesn't decode with key."""
    text = authcode_decode(form.get("code", ""), key) if form.get("code") else None
    return dict(parse_qsl(text, keep_blank_values=True)) if text is not None else None


# ---- account ----------------------------------------------------------------------------
with open(os.path.join(HERE, "users.json"), encoding="utf-8") as f:
    USERS = json.load(f)
SMS = {}           # (purpose, phone) -> code sent
GIFTED = set()     # device ids that got the gift event


def public(user):
    return {k: user[k] for k in ("uid", "lid", "username", "phone", "password")}


def fail(message):
    return {"status": "-1", "message": message}


def stub_file(query, names, kind):
    """The file in stubs/ that the path names, when it is one of names: (content type, bytes)."""
    name = query["path"].lstrip("/")
    if name not in names:
        return fail("文件不存在")
    with open(os.path.join(HERE, name), "rb") as f:
        return kind, f.read()


def send_sms(purpose, phone):
    SMS[(purpose, phone)] = "%06d" % random.randint(0, 999999)
    print("SMS to %s: %s" % (phone, SMS[(purpose, phone)]), flush=True)


def login(form, query):
    f = coded(form, "YOUR_LOGIN_API_KEY")
    if f is None:
        return fail("参数错误")
    field = "phone" if f.get("type") == "phone" else "username"
    found = [u for u in USERS if u[field] == f.get("input")]
    if len(found) > 1:
        return {"status": "1", "message": "请选择用户", "users": [public(u) for u in found]}
    if not found or found[0]["password"] != md5(f.get("password", "")):
        return fail("用户名或密码错误")
    return {"status": "1", "message": "登录成功", "user": public(found[0])}


def check(form, query):
    f = coded(form, "YOUR_FORM_API_KEY")
    if f is None:
        return fail("参数错误")
    if any(u["username"] == f.get("input") for u in USERS):
        return fail("用户名已存在")
    return {"status": "1", "message": "用户名可用"}


def register_code(form, query):
    f = coded(form, "YOUR_REGIST_API_KEY")
    if f is None or len(f.get("phone", "")) != 11:
        return fail("手机号格式错误")
    send_sms("reg", f["phone"])
    return {"status": "1", "message": "验证码已发送"}


def register(form, query):
    f = coded(form, "YOUR_REGIST_API_KEY")
    if f is None:
        return fail("参数错误")
    if SMS.get(("reg", f.get("phone"))) != f.get("captcha"):
        return fail("验证码错误")
    if any(u["username"] == f.get("username") for u in USERS):
        return fail("用户名已存在")
    uid = str(max(int(u["uid"]) for u in USERS) + 1)
    user = {"uid": uid, "lid": uid, "username": f["username"], "phone": f["phone"],
            "password": md5(f.get("password", "")), "invite_code": f.get("invite_code", "")}
    USERS.append(user)
    del SMS[("reg", f["phone"])]
    return {"status": "1", "message": "注册成功", "user": public(user)}


def named(text):
    """The users that the phone field names: by phone, or by user name in the app's 用户名 mode."""
    return [u for u in USERS if text in (u["phone"], u["username"])]


def forgot_code(form, query):
    f = coded(form, "<FORGOT_API_KEY>")
    if f is None:
        return fail("参数错误")
    found = named(f.get("phone"))
    if not found:
        return fail("该手机号没有绑定用户")
    send_sms("forgot", found[0]["phone"])
    return {"status": "1", "message": "验证码已发送", "users": [public(u) for u in found]}


def reset_password(form, query):
    f = coded(form, "YOUR_FORGOT_API_KEY")
    if f is None:
        return fail("参数错误")
    found = [u for u in named(f.get("phone")) if f.get("lid") in (None, u["lid"])]
    phone = found[0]["phone"] if found else f.get("phone")
    if SMS.get(("forgot", phone)) != f.get("captcha"):
        return fail("验证码错误")
    if len(found) != 1:
        return fail("请选择要找回的用户")
    found[0]["password"] = md5(f.get("newpass", ""))
    del SMS[("forgot", phone)]
    return {"status": "1", "message": "密码已重置", "user": public(found[0])}


def device_log(form, query):
    f = coded(form, "YOUR_DEVICES_API_KEY")
    print("device log: %s" % f, flush=True)
    return "" if f is not None else fail("参数错误")


def device_info(form, query):
    f = coded(form, "YOUR_URLCODE_API_KEY")
    if f is None:
        return fail("参数错误")
    user = next((u for u in USERS if u["username"] == f.get("username")), None)
    if user is None or md5(user["password"] + "YOUR_SIGN_SALT")[4:14] != f.get("password"):
        return fail("用户验证失败")
    if f.get("device_id") in GIFTED:
        return {"status": "0"}
    GIFTED.add(f.get("device_id"))
    return {"status": "1", "lebi": "10", "desc": "欢迎使用，系统赠送您10乐币"}


ROUTES = {
    ("passport.lebi.example", "/Api/User/login"): login,
    ("passport.lebi.example", "/Api/User/check"): check,
    ("passport.lebi.example", "/Api/User/regcode"): register_code,
    ("passport.lebi.example", "/Api/User/register"): register,
    ("passport.lebi.example", "/Api/User/forgotcode"): forgot_code,
    ("passport.lebi.example", "/Api/User/resetpass"): reset_password,
    ("passport.lebi.example", "/Api/User/devicelog"): device_log,
    ("lebi.example", "/Api/Other/deviceinfo"): device_info,
}


# ---- lottery ----------------------------------------------------------------------------
with open(os.path.join(HERE, "lottery.json"), encoding="utf-8") as f:
    LOTTERY = json.load(f)     # lotid -> name and draws (newest first); "banners"
PAGE = 20                      # LotteryNumberUtils.PAGE_NUMBER
PUSH_LOTIDS = ("sjh", "3d", "ssq", "pl3", "pl5", "dlt", "qlc", "qxc")
PUSH = {}                      # device id -> subscribed lotids, comma-joined


def draws(lotid):
    return LOTTERY[lotid]["draws"] if lotid in LOTTERY and lotid != "banners" else []


def latest_draws(form, query):
    if query.get("action") != "all":
        return []
    rows = []
    for lotid in LOTTERY:
        if draws(lotid):
            last = draws(lotid)[0]
            rows.append(dict(last, lotid=lotid, lotteryName=LOTTERY[lotid]["name"]))
            if "sjh" in last:
                rows.append({"lotid": "sjh", "lotteryName": "福彩3D试机号", "issue": last["issue"], "kjnum": last["sjh"]})
    return rows


def draw_list(form, query):
    page = int(query.get("list") or 1)
    return draws(query.get("lotid"))[(page - 1) * PAGE:page * PAGE] if page > 0 else []


def draw_detail(form, query):
    rows = draws(query.get("lotid"))
    found = [i for i, d in enumerate(rows) if d["issue"] == query.get("issue")]
    if not found:
        return fail("没有找到该期开奖信息")
    i = found[0]
    return dict(rows[i], status="1", lotteryName=LOTTERY[query["lotid"]]["name"],
                nextIssue=rows[i - 1]["issue"] if i > 0 else "",
                lastIssue=rows[i + 1]["issue"] if i + 1 < len(rows) else "")


def banners(form, query):
    if coded(form, "LEBI_URLCODE_API") is None:
        return fail("参数错误")
    # AQuery's HTTP client doesn't follow the proxy settings: the pictures come from here directly
    return [dict(b, pic="http://127.0.0.1:%d/%s" % (query["port"], b["pic"])) for b in LOTTERY["banners"]]


def banner_picture(form, query):
    return stub_file(query, [b["pic"] for b in LOTTERY["banners"]], "image/png")


def push_params(query, prefix):
    parts = query["path"][len(prefix):].strip("/").split("/")
    return dict(zip(parts[0::2], parts[1::2]))


def push_get(form, query):
    p = push_params(query, "/Api/Push/get")
    if not p.get("deviceid"):
        return {"status": -1, "msg": {"lotids": ""}}
    return {"status": 1, "msg": {"lotids": PUSH.get(p["deviceid"], "")}}


def push_save(form, query):
    p = push_params(query, "/Api/Push/save")
    if not p.get("deviceid"):
        return {"status": -1}
    PUSH[p["deviceid"]] = ",".join(l for l in p.get("lotids", "").split(",") if l in PUSH_LOTIDS)
    return {"status": 1}


ROUTES.update({
    ("www.lottery-data.example", "/interface/KJdata.php"): latest_draws,
    ("www.lottery-api.example", "/interface/lotList.php"): draw_list,
    ("www.lotdata.example", "/interface/lotDetails.php"): draw_detail,
    ("lebi.lottery-data.example", "/Api/News/list"): banners,
    ("push.lottery-data.example", "/Api/Push/get"): push_get,
    ("push.lottery-data.example", "/Api/Push/save"): push_save,
    ("127.0.0.1", "/"): banner_picture,
})


# ---- forum ------------------------------------------------------------------------------
with open(os.path.join(HERE, "forum_versions.json"), encoding="utf-8") as f:
    FORUM_VERSIONS = json.load(f)    # app name -> os -> newest version, force, description, file
DEVICES = {}       # (app name, device id) -> {"os": ..., "key": push id or None}


def forum_device(form, query):
    if not form.get("app_name") or not form.get("device_id"):
        return fail("参数错误")
    DEVICES[(form["app_name"], form["device_id"])] = {"os": form.get("device_os"), "key": form.get("key")}
    print("device registered: %s %s" % (form["device_id"], DEVICES[(form["app_name"], form["device_id"])]), flush=True)
    return {"status": "1", "message": "设备已登记"}


def forum_version(form, query):
    newest = FORUM_VERSIONS.get(form.get("app_name"), {}).get(form.get("type"))
    if newest is None:
        return {"status": "0", "message": "没有该软件的版本信息"}
    return dict({k: newest[k] for k in ("version", "force", "description")},
                status="1", downloadurl="http://download.forum.example/" + newest["file"])


def forum_download(form, query):
    names = [v["file"] for apps in FORUM_VERSIONS.values() for v in apps.values()]
    return stub_file(query, names, "application/vnd.android.package-archive")


ROUTES.update({
    ("api.forum.example", "/Api/Device/add"): forum_device,
    ("api.forum.example", "/Api/Software/version"): forum_version,
    ("download.forum.example", "/"): forum_download,
})


# ---- server -----------------------------------------------------------------------------
class Handler(BaseHTTPRequestHandler):

    def answer(self, form):
        url = urlsplit(self.path)
        query = dict(parse_qsl(url.query, keep_blank_values=True))
        path = query.get("s", url.path)
        host = url.hostname or "127.0.0.1"     # a request line without a host was sent here directly
        routes = [(p, h) for (name, p), h in ROUTES.items() if name == host and path.startswith(p)]
        if not routes:
            self.send_error(404)
            return
        handler = max(routes, key=lambda r: len(r[0]))[1]
        with LOCK:
            result = handler(form, dict(query, path=path, port=self.server.server_address[1]))
        if isinstance(result, tuple):       # (content type, bytes) for files
            kind, body = result
        else:
            kind = "application/json; charset=utf-8"
            body = (result if isinstance(result, str) else json.dumps(result, ensure_ascii=False)).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.answer({})

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        self.answer(dict(parse_qsl(self.rfile.read(length).decode("utf-8"), keep_blank_values=True)))


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("backend stand-in on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()

# Stand-in for the app's HTTP backend and chat socket server (the real servers cannot be had); own code, real state.
"""Usage: python3 stubs/server.py [--http-port 18080] [--chat-port 18081] [--seed stubs/seed.json] [--ttl 1800]

HTTP: POST /<head>/<act> with form fields (sid from /login), replies {"state", "message", "data"}.
Chat: TCP frames <^>HEAD|TO:|A-B-C|FORMAT:|F|DEVICE|D|BODY:|CONTENT<$>.
All state lives in memory, copied from the seed at start; uploads go to a temp dir removed at exit.
"""
import argparse, json, math, mimetypes, os, random, re, secrets, shutil, signal
import socketserver, tempfile, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
SEED_FILES = os.path.join(HERE, 'files')
INTERNAL = {'code', 'serviceFee', 'masterId', 'priceRows', 'quotes', 'viewers', 'task',
            'objection', 'objections', 'acceptImages'}
TIMEOUT = '登录超时，请重新登录'
BAD_STATE = '订单当前状态不能进行此操作'
LOCK = threading.RLock()        # guards S (HTTP and chat share users and contacts)
S = {}                          # users, contacts, orders, records, sessions, online, queue, ...
CFG = {}                        # ttl, upload dir, ports

class Fail(Exception):
    def __init__(self, message, data=''):
        super().__init__(message)
        self.message, self.data = message, data

def now():
    # in the app's zone, GMT+8 (unit/DateUnit)
    return time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime(time.time() + 8 * 3600))

def num(v):
    """Float from form text, or None when it is not a finite number."""
    try:
        x = float(str(v).strip())
    except (TypeError, ValueError):
        return None
    return x if math.isfinite(x) else None

def ival(v, default):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default

def load(seed_path):
    with open(seed_path, encoding='utf-8') as fh:
        seed = json.load(fh)
    S.update(users={u['userId']: u for u in seed['users']},
             contacts={k: list(v) for k, v in seed.get('contacts', {}).items()},
             ads=seed.get('ads', ''), materials=seed.get('materials', []),
             notices=seed.get('notices', []), records=seed.get('records', []),
             orders=seed.get('orders', []), sessions={}, online={}, queue={})
    S['next_record'] = max([r['id'] for r in S['records']] + [0]) + 1
    S['next_row'] = max([r['id'] for o in S['orders'] for r in o.get('priceRows', [])] + [0]) + 1

def public(o):
    return {k: v for k, v in o.items() if k not in INTERNAL}

def find_order(key):
    """An order by orderID, else by row id."""
    key = str(key or '').strip()
    for field in ('orderID', 'id'):
        for o in S['orders']:
            if key and str(o[field]) == key:
                return o
    return None

def paged(items, f, empty):
    pi, ps = max(1, ival(f.get('pageIndex'), 1)), max(1, ival(f.get('pageSize'), 10))
    chunk = items[(pi - 1) * ps: pi * ps]
    if not chunk:
        raise Fail(empty, [])
    return str(len(items)), chunk

def add_record(u, type_id, amount, note, order_id=0):
    r = dict(id=S['next_record'], userId=u['userId'], typeID=type_id, amount=amount,
             addDate=now(), note=note, orderID=order_id)
    S['next_record'] += 1
    S['records'].append(r)
    return r

def record_out(r):
    return {k: r[k] for k in ('id', 'typeID', 'amount', 'addDate', 'note', 'orderID')}

# ---------------------------------------------------------------- HTTP acts
ACTS = {}

def act(*names):
    def reg(fn):
        for n in names:
            ACTS[n.lower()] = fn
        return fn
    return reg

@act('getadscontent')
def ads(u, f):
    return '', [{'content': S['ads']}]

@act('orderlist')
def orderlist(u, f):
    running = f.get('type', '0') != '2'
    no = f.get('orderNo', '').strip()
    found = [o for o in S['orders'] if o.get('masterId') == u['userId']
             and (o['mainStatus'] == 0) == running and no in o['orderNo']]
    found.sort(key=lambda o: o['id'], reverse=True)
    total, chunk = paged(found, f, '没有找到相关订单')
    return total, [public(o) for o in chunk]

@act('orderdetail')
def orderdetail(u, f):
    o = find_order(f.get('id') or f.get('orderID'))
    if not o:
        raise Fail('订单不存在')
    return '', public(o)

@act('orderpricedetail', 'orderpricelist')
def pricerows(u, f):
    o = find_order(f.get('orderID') or f.get('id'))
    if not o or not o.get('priceRows'):
        raise Fail('没有找到价格信息', [])
    return '', o['priceRows']

@act('orderclasslist')
def materials(u, f):
    return '', S['materials']

@act('MasterSetOrderStatus')
def set_status(u, f):
    o = find_order(f.get('id') or f.get('aid'))
    if not o or o.get('masterId') != u['userId']:
        raise Fail('订单不存在')
    t, st, text = f.get('type', ''), o['status'], f.get('content', '').strip()
    if t == 'updatepricedetail':
        return update_prices(o, f)
    if t == 'upfileincode':
        return accept(u, o, f)
    if t == 'confirmquote':
        check(st == 2 and o['astatus'] == 0)
        o.update(astatus=1, status=3)
    elif t == 'ship':
        check(o['hasTran'] > 0 and (st == 3 or (st in (4, 5) and o['state'] == 2)))
        if st == 3:
            o['status'] = 4
        else:
            o['state'] = 3
    elif t == 'setservice':
        check((st == 3 and not o['hasTran']) or st == 4)
        o['status'] = 5
    elif t == 'setdate':
        if not f.get('promiseDate', '').strip():
            raise Fail('请选择预约时间')
        o['promiseDate'] = f['promiseDate'].strip()
    elif t in ('supplement', 'objection'):
        if not text:
            raise Fail('请填写内容')
        if t == 'supplement':
            o['bizMemo'] = o['bizMemo'] + '\n' + text if o.get('bizMemo') else text
        else:
            o['objection'] = text
            o.setdefault('objections', []).append({'content': text, 'addDate': now()})
    elif t == 'sendcode':
        check(st == 5)
        o['code'] = '%06d' % random.randint(0, 999999)
        print('code for order %s: %s' % (o['orderID'], o['code']), flush=True)
        return '验证码已发送', ''
    else:
        raise Fail('未知操作')
    return '操作成功', ''

def check(ok):
    if not ok:
        raise Fail(BAD_STATE)

def update_prices(o, f):
    data, other, amount = f.get('data', '').strip(), f.get('other', '').strip(), f.get('amount', '').strip()
    mat_total = 0.0
    if data:
        try:
            items = json.loads(data)
            costs = [num(i.get('count')) * num(i.get('price')) for i in items]
        except (ValueError, TypeError, AttributeError):
            raise Fail('金额填写不正确')
        mat_total = round(sum(costs), 2)
    extra = 0.0
    if amount:
        extra = num(amount)
        if extra is None:
            raise Fail('金额填写不正确')
    old = {r['info']: r for r in o['priceRows']}
    rows = [r for r in o['priceRows'] if r['info'] not in ('2', '3')]

    def row(info, name, amt, detail):
        prev = old.get(info)
        if prev:
            rid = prev['id']
        else:
            rid, S['next_row'] = S['next_row'], S['next_row'] + 1
        return dict(id=rid, orderID=o['orderID'], info=info, classCName=name, amount=amt,
                    detail=detail, state=0, lastAmount=prev['amount'] if prev else 0.0)
    if data:
        rows.append(row('2', '材料费', mat_total, data))
    if other or amount:
        rows.append(row('3', '其他费用', extra, other))
    o['priceRows'] = rows
    o['bizPrice'] = round(sum(r['amount'] for r in rows if r['amount'] != -1 and r['state'] != -1), 2)
    return '报价已提交', ''

def accept(u, o, f):
    check(o['status'] == 5)
    if f.get('code', '').strip() != o['code']:
        raise Fail('验证码不正确')
    images = [i.strip() for i in f.get('images', '').split(',') if i.strip()]
    if len(images) < 2:
        raise Fail('照片不足两张')
    o.update(status=6, overDate=now(), acceptImages=images)
    credit = round(o['instalPrice'] - o.get('serviceFee', 0.0), 2)
    u['userAmount'] = round(u['userAmount'] + credit, 2)
    add_record(u, 0, credit, '订单%s验收收入' % o['orderNo'], o['orderID'])
    u['userIntegral'] += 10
    add_record(u, 1, 10.0, '完工积分', o['orderID'])
    return '验收成功', str(float(credit))

@act('logamountlist')
def logamountlist(u, f):
    t = ival(f.get('typeID'), 0)
    mine = [r for r in S['records'] if r['userId'] == u['userId'] and r['typeID'] == t]
    mine.sort(key=lambda r: (r['addDate'], r['id']), reverse=True)
    total, chunk = paged(mine, f, '没有找到相关记录')
    return total, [record_out(r) for r in chunk]

@act('orderamountlog')
def orderamountlog(u, f):
    oid = str(f.get('orderID', '')).strip()
    mine = [record_out(r) for r in S['records']
            if r['userId'] == u['userId'] and r['typeID'] == 0 and str(r['orderID']) == oid]
    if not oid or not mine:
        raise Fail('没有找到相关记录', [])
    return '', mine

@act('getuseramount')
def getuseramount(u, f):
    return '', {'UserAmount': '%.2f' % u['userAmount']}

@act('withdraw')
def withdraw(u, f):
    amount = num(f.get('amount'))
    if amount is None or amount <= 0:
        raise Fail('金额填写不正确')
    free = u['userAmount'] - (u.get('earnestMoney', 0) if u.get('hasEarnest') == 1 else 0)
    if amount > free + 1e-9:
        raise Fail('余额不足')
    u['userAmount'] = round(u['userAmount'] - amount, 2)
    add_record(u, 0, -amount, '提现')
    return '提现申请已提交', '%.2f' % u['userAmount']

@act('authentInfo')
def authent(u, f):
    texts = {0: '您尚未进行实名认证，请提交资料', 1: '认证未通过，请重新提交资料',
             2: '资料审核中，请耐心等待', 3: '您已通过实名认证'}
    return texts.get(u.get('status'), texts[0]), ''

@act('tasklist')
def tasklist(u, f):
    tasks = [o for o in S['orders'] if o.get('task')
             or (o['status'] in (1, 2) and str(o.get('masterId') or '0') == '0')]
    tasks.sort(key=lambda o: o['id'], reverse=True)
    total, chunk = paged(tasks, f, '没有找到相关任务')
    keys = ('id', 'orderID', 'classIDName', 'orderClassName', 'addDate', 'productNames', 'productSubNames',
            'distanceM', 'productLogo', 'productImages', 'showImgs', 'attImages', 'status')
    out = []
    for o in chunk:
        t = {k: o.get(k, '') for k in keys}
        city, sep, street = o.get('cAddress', '').partition('市')
        t.update(cityname=city + sep if sep else '', street=street if sep else city)
        t.update(hasTran='True' if o['hasTran'] > 0 else 'False', quoteNum=len(o.get('quotes', [])),
                 isQuote='1' if any(q['userId'] == u['userId'] for q in o.get('quotes', [])) else '0')
        out.append(t)
    return total, out

@act('quoteprice')
def quoteprice(u, f):
    price = num(f.get('price'))
    if price is None or price <= 0:
        raise Fail('金额填写不正确')
    o = find_order(f.get('id'))
    if not o:
        raise Fail('订单不存在')
    if o['status'] not in (1, 2):
        raise Fail('报价已结束')
    if any(q['userId'] == u['userId'] for q in o.setdefault('quotes', [])):
        raise Fail('此订单您已报价，不能重复报价！')
    o['quotes'].append({'userId': u['userId'], 'price': price})
    return '报价成功', ''

@act('noticelist')
def noticelist(u, f):
    if not S['notices']:
        raise Fail('没有找到相关公告', [])
    return '', S['notices']

def save_upload(filename, data):
    ext = os.path.splitext(filename or '')[1].lower()
    ext = ext if re.fullmatch(r'\.[a-z0-9]{1,8}', ext) else '.jpg'
    name = uuid.uuid4().hex + ext
    with open(os.path.join(CFG['up'], name), 'wb') as fh:
        fh.write(data)
    return name

@act('upload')
def upload(u, f):
    if not f['_files']:
        raise Fail('没有上传文件')
    name = save_upload(*f['_files'][0])
    return '上传成功', 'http://%s/files/%s' % (f['_host'], name)

@act('identity')
def identity(u, f):
    name, code = f.get('name', '').strip(), f.get('code', '').strip()
    if not name or not code or not f['_files']:
        raise Fail('资料不完整')
    u['idImages'] = [save_upload(fn, data) for fn, data in f['_files']]
    u.update(status=2, realName=name, idCard=code)
    return '提交成功', ''

def login(f):
    acc, pwd = f.get('account', '').strip(), f.get('pwd', '')
    u = next((u for u in S['users'].values() if u['userAccount'] == acc), None)
    if not u:
        return {'state': 0, 'message': '账号不存在', 'data': ''}
    if u['pwd'] != pwd:
        return {'state': 0, 'message': '密码错误', 'data': ''}
    sid = secrets.token_hex(16)
    S['sessions'][sid] = (u['userId'], time.time())
    user = {k: v for k, v in u.items() if k not in ('pwd', 'idImages')}
    return {'state': 1, 'message': '登录成功', 'sid': sid, 'data': user}

def handle(act_name, f):
    """One HTTP act -> reply dict. Caller holds LOCK."""
    if act_name == 'login':
        return login(f)
    sess = S['sessions'].get(f.get('sid', ''))
    if not sess or time.time() - sess[1] > CFG['ttl']:
        S['sessions'].pop(f.get('sid', ''), None)
        return {'state': 0, 'message': TIMEOUT, 'data': ''}
    fn = ACTS.get(act_name.lower())
    if not fn:
        return {'state': 0, 'message': '未知请求', 'data': ''}
    try:
        message, data = fn(S['users'][sess[0]], f)
        return {'state': 1, 'message': message, 'data': data}
    except Fail as e:
        return {'state': 0, 'message': e.message, 'data': e.data}

def parse_multipart(body, ctype):
    """(fields, [(filename, bytes)]) from a multipart/form-data body."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = {}, []
    if not m:
        return fields, files
    for part in body.split(b'--' + m.group(1).encode())[1:]:
        if part.startswith(b'--'):
            break
        head, _, data = part.partition(b'\r\n\r\n')
        if data.endswith(b'\r\n'):
            data = data[:-2]
        head = head.decode('utf-8', 'replace')
        name = re.search(r'\bname="([^"]*)"', head)
        filename = re.search(r'filename="([^"]*)"', head)
        if filename and (filename.group(1) or data):
            files.append((filename.group(1), data))
        elif name:
            fields[name.group(1)] = data.decode('utf-8', 'replace')
    return fields, files

class HttpHandler(BaseHTTPRequestHandler):
    server_version = 'StubServer/1.0'

    def reply(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = unquote(urlsplit(self.path).path)
        if not path.startswith('/files/'):
            return self.reply(404, b'not found', 'text/plain')
        name = os.path.basename(path)
        root, ext = os.path.splitext(name)
        names = [name] + ([root[:-2] + ext] if root.endswith('_s') else [])
        for n in names:
            for d in (CFG['up'], SEED_FILES):
                p = os.path.join(d, n)
                if n and os.path.isfile(p):
                    with open(p, 'rb') as fh:
                        return self.reply(200, fh.read(), mimetypes.guess_type(n)[0] or 'application/octet-stream')
        self.reply(404, b'not found', 'text/plain')

    def do_POST(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        ctype = self.headers.get('Content-Type', '')
        f = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        files = []
        if ctype.startswith('multipart/form-data'):
            fields, files = parse_multipart(body, ctype)
            f.update(fields)
        else:
            f.update({k: v[0] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()})
        f.update(_files=files, _host=self.headers.get('Host') or '127.0.0.1:%d' % CFG['http_port'])
        act_name = url.path.rstrip('/').rsplit('/', 1)[-1]
        with LOCK:
            out = handle(act_name, f)
        self.reply(200, json.dumps(out, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

# ---------------------------------------------------------------- chat server
class Conn:
    def __init__(self, sock):
        self.sock, self.uid, self.seen = sock, None, time.time()

    def send_raw(self, data):
        try:
            self.sock.sendall(data)
        except OSError:
            pass

    def send(self, head, to, body, fmt='0'):
        self.send_raw(('<^>%s|TO:|%s|FORMAT:|%s|DEVICE|3|BODY:|%s<$>' % (head, to, fmt, body)).encode('utf-8'))

def parse_frame(frame):
    """bytes '<^>...<$>' -> (head, [sender, receiver, key], body)."""
    meta, _, body = frame[3:-3].decode('utf-8', 'replace').partition('|BODY:|')
    parts = meta.split('|')
    to = parts[parts.index('TO:') + 1] if 'TO:' in parts[:-1] else ''
    ids = (to.split('-', 2) + ['', '', ''])[:3]
    return parts[0].strip(), [i.strip() for i in ids], body

def push_contacts(c):
    contacts = [{'id': i, 'name': S['users'][i]['userName']}
                for i in S['contacts'].get(c.uid, []) if i in S['users']]
    c.send(1, '0-%s-0' % c.uid, 'contactjson-' + json.dumps({'contacts': contacts}, ensure_ascii=False))

def chat_login(c, ids, body):
    acc, _, pwd = body[len('userlogin-'):].partition('-')
    u = next((u for u in S['users'].values() if u['userAccount'] == acc and u['pwd'] == pwd), None)
    if not u:
        return c.send(1, '0-%s-%s' % (ids[0], ids[2]), 'userlogin-0')
    uid = u['userId']
    c.send(1, '0-%s-%s' % (uid, ids[2]), 'userlogin-1')
    old = S['online'].get(uid)
    if old is not None and old is not c:
        old.send(1, '0-%s-0' % uid, 'otherLoginCurrentExit')
        old.uid = None                                      # dropped; its socket stays open
    if c.uid and S['online'].get(c.uid) is c:
        del S['online'][c.uid]
    c.uid = uid
    S['online'][uid] = c
    push_contacts(c)
    for frame in S['queue'].pop(uid, []):
        c.send_raw(frame)

def chat_contact(c, ids, body):
    _, op, other = (body.split('-', 2) + ['', ''])[:3]
    if not c.uid or op not in ('insert', 'delete'):
        return
    ok = other in S['users']
    mine = S['contacts'].setdefault(c.uid, [])
    if op == 'insert' and ok and other not in mine and other != c.uid:
        mine.append(other)
    elif op == 'delete' and other in mine:
        mine.remove(other)
    c.send(1, '0-%s-%s' % (c.uid, ids[2]), 'contactInsdel-%s-%s-%d' % (op, other, ok))
    push_contacts(c)

def chat_message(c, ids, frame):
    sender, receiver, key = ids
    if not c.uid or c.uid != sender:
        return
    if receiver not in S['users']:
        return c.send(2, '0-%s-%s' % (sender, key), '0')
    peer = S['online'].get(receiver)
    if peer is not None:
        peer.send_raw(frame)
    else:
        S['queue'].setdefault(receiver, []).append(frame)
    c.send(2, '0-%s-%s' % (sender, key), '1')

def on_frame(c, frame):
    head, ids, body = parse_frame(frame)
    if head == '3':
        c.seen = time.time()
    elif head == '4' and body.startswith('userlogin-'):
        chat_login(c, ids, body)
    elif head == '4' and body.startswith('contactInsdel-'):
        chat_contact(c, ids, body)
    elif head == '0':
        chat_message(c, ids, frame)

class ChatHandler(socketserver.BaseRequestHandler):
    def handle(self):
        c, buf = Conn(self.request), b''
        try:
            while True:
                data = self.request.recv(65536)
                if not data:
                    break
                buf += data
                while True:
                    start = buf.find(b'<^>')
                    if start < 0:
                        buf = buf[-2:]                      # may hold the start of a split '<^>'
                        break
                    end = buf.find(b'<$>', start + 3)
                    if end < 0:
                        buf = buf[start:]
                        break
                    frame, buf = buf[start:end + 3], buf[end + 3:]
                    with LOCK:
                        on_frame(c, frame)
        except OSError:
            pass
        finally:
            with LOCK:
                if c.uid and S['online'].get(c.uid) is c:
                    del S['online'][c.uid]

class ChatServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True

class HttpServer(ThreadingHTTPServer):
    allow_reuse_address = True
    daemon_threads = True

def stop(*_):
    raise SystemExit(0)

def main():
    p = argparse.ArgumentParser(description='Stand-in HTTP backend and chat server.')
    p.add_argument('--http-port', type=int, default=18080)
    p.add_argument('--chat-port', type=int, default=18081)
    p.add_argument('--seed', default=os.path.join(HERE, 'seed.json'))
    p.add_argument('--ttl', type=float, default=1800)
    a = p.parse_args()
    load(a.seed)
    CFG.update(ttl=a.ttl, http_port=a.http_port, up=tempfile.mkdtemp(prefix='stub-uploads-'))
    signal.signal(signal.SIGTERM, stop)
    try:
        http = HttpServer(('127.0.0.1', a.http_port), HttpHandler)
        chat = ChatServer(('127.0.0.1', a.chat_port), ChatHandler)
        threading.Thread(target=chat.serve_forever, daemon=True).start()
        print('stubs ready', flush=True)
        http.serve_forever()
    except (KeyboardInterrupt, SystemExit):
        pass
    finally:
        shutil.rmtree(CFG['up'], ignore_errors=True)

if __name__ == '__main__':
    main()

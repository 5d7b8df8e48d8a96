#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here.

A small working replacement on in-memory state loaded from seed.json beside it. The app reaches
it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so every request arrives
with its absolute URL; it dispatches on the path, whatever the host. The SMS gateway's stand-in
writes each login code it "sends" to the console and to --sms-file; --request-log keeps an access
log of every request line.

    python3 stubs/backend/server.py --port 18089 --sms-file target/sms.log
"""
import argparse, datetime, io, json, os, random, re, secrets, sys, threading, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, unquote_plus, urlsplit

WEEKDAYS = ['星期一', '星期二', '星期三', '星期四', '星期五', '星期六', '星期日']
HOLIDAY = '节假日'
# fixed public holidays (month, day) that the 节假日 box stands for
HOLIDAYS = {(1, 1), (5, 1), (5, 2), (5, 3), (10, 1), (10, 2), (10, 3), (10, 4), (10, 5), (10, 6), (10, 7)}


class Backend:
    def __init__(self, seed, port, sms_file):
        self.lock = threading.Lock()
        self.port, self.sms_file = port, sms_file
        self.suppliers = {s['supId']: s for s in seed['suppliers']}
        self.users = {u['username']: u for u in seed['users']}
        self.version = seed['version']
        self.services = seed['services']
        today = datetime.date.today()
        self.slots = []
        for s in seed['slots']:
            day = today + datetime.timedelta(days=s['day'])
            self.slots.append({'id': s['id'], 'serviceListId': s['serviceListId'],
                               'startTime': '%s %s:00' % (day, s['start']), 'endTime': '%s %s:00' % (day, s['end']),
                               'totalNum': s['totalNum'], 'remainNum': s['remainNum'], 'price': s['price']})
        self.next_slot_id = max(s['id'] for s in self.slots) + 1
        self.orders = self.make_orders(seed['orders'])
        self.codes = {}          # phone -> code last sent
        self.sessions = {}       # authMark -> supId
        self.customer_sessions = {}  # authMark -> customerId
        self.suggestions = []
        self.locations = {}      # authMark -> last position
        self.apk = self.make_apk()

    @staticmethod
    def make_orders(spec):
        base = datetime.datetime(2015, 2, 12, 3, 11, 3)
        orders = []
        for i, state in enumerate(spec['states']):
            name, phone, address, lat, lng = spec['customers'][i % len(spec['customers'])]
            order_type = 2 if i % 4 == 2 else 1
            content, service_type, duration = spec['services'][order_type - 1]
            created = base + datetime.timedelta(hours=i)
            orders.append({'id': str(1000 + i), 'supId': spec['supId'], 'type': order_type, 'opType': state,
                           'consumerName': name, 'callInNumber': phone, 'receiverLat': lat, 'receiverLong': lng,
                           'contactAddress': address, 'serviceContent': content, 'serviceType': service_type,
                           'serviceTime': created.strftime('%Y-%m-%d ') + duration, 'remarks': '第%d单' % (i + 1),
                           'createDate': created.strftime('%b %-d, %Y %-I:%M:%S %p'), 'log': []})
        return orders

    @staticmethod
    def make_apk():
        buf = io.BytesIO()
        with zipfile.ZipFile(buf, 'w') as z:
            z.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\r\n')
            z.writestr('classes.dex', os.urandom(32 * 1024))
        return buf.getvalue()

    # ---- helpers
    def sup_session(self, q):
        """The supplier of a valid authMark, or None."""
        sup_id = self.sessions.get(q.get('authMark', ''))
        return self.suppliers.get(sup_id) if sup_id is not None else None

    def order(self, q, sup):
        return next((o for o in self.orders if o['id'] == q.get('orderId') and o['supId'] == sup['supId']), None)

    # ---- handlers: each returns (status, body) with body a dict or bytes
    def sendCode(self, q):
        phone = q.get('phone', '')
        if not re.fullmatch(r'\d{11}', phone):
            return fail('手机号格式不对')
        code = '%06d' % random.SystemRandom().randrange(1000000)
        self.codes[phone] = code
        line = '%s %s %s\n' % (datetime.datetime.now().isoformat(timespec='seconds'), phone, code)
        print('SMS ' + line, end='', flush=True)
        if self.sms_file:
            with open(self.sms_file, 'a', encoding='utf-8') as f:
                f.write(line)
        return ok('Send success!')

    def supRegist(self, q):
        phone, code = q.get('phone', ''), q.get('regCode', '')
        if not code or self.codes.get(phone) != code:
            return fail('验证码错误')
        sup = next((s for s in self.suppliers.values() if s['phone'] == phone), None)
        if sup is None:
            return fail('该手机号不是商户')
        del self.codes[phone]
        auth = secrets.token_hex(16)
        self.sessions[auth] = sup['supId']
        data = {'supId': sup['supId'], 'authMark': auth, 'userType': sup['userType']}
        if sup['userType'] == 1:
            data['waiterId'] = sup['waiterId']
        return ok(data, '登录成功')

    def supLoginOut(self, q):
        if self.sessions.pop(q.get('authMark', ''), None) is None:
            return expired()
        return ok('')

    def qrySupplierInfoById(self, q, sup):
        return ok({'supplierName': sup['supplierName'], 'supId': sup['supId']})

    def qryOrders(self, q, sup):
        states = {int(s) for s in q.get('orderStates', '').split(',') if s.strip().lstrip('-').isdigit()}
        try:
            page, size = int(q.get('pageNum', '1')), int(q.get('pageSize', '15'))
        except ValueError:
            return fail('分页参数不对')
        if page < 1 or size < 1:
            return fail('分页参数不对')
        found = [o for o in self.orders if o['supId'] == sup['supId'] and o['opType'] in states]
        found.sort(key=lambda o: int(o['id']), reverse=True)
        return ok([{k: v for k, v in o.items() if k != 'log'} for o in found[(page - 1) * size: page * size]])

    def step(self, q, sup, name, allowed, to, record=()):
        o = self.order(q, sup)
        if o is None:
            return fail('订单不存在')
        if not allowed(o):
            return fail('订单当前状态不能%s' % name)
        o['opType'] = to
        o['log'].append(dict({'step': name}, **{k: q.get(k, '') for k in record}))
        return ok('', name + '成功')

    def supConfirm(self, q, sup):
        return self.step(q, sup, '确认', lambda o: o['opType'] == 1, 2)

    def supStart(self, q, sup):
        return self.step(q, sup, '出发', lambda o: o['opType'] == 2 and o['type'] == 1, 3,
                         ('address', 'lat', 'lng', 'waiterId'))

    def supArrive(self, q, sup):
        return self.step(q, sup, '到达', lambda o: o['opType'] == 3 and o['type'] == 1, 4,
                         ('address', 'lat', 'lng', 'waiterId'))

    def supComplete(self, q, sup):
        return self.step(q, sup, '完成', lambda o: o['opType'] == 4 or (o['type'] != 1 and o['opType'] in (2, 3)), 5)

    def supCancel(self, q, sup):
        return self.step(q, sup, '作废', lambda o: o['opType'] == 1, 0, ('reason',))

    def querySupService(self, q, sup):
        return ok([s for s in self.services if s['supplierId'] == str(sup['supId'])])

    def own_service(self, sup, service_id):
        return any(s['id'] == service_id and s['supplierId'] == str(sup['supId']) for s in self.services)

    def qrySupServiceDetailBySupIdAndTypeId(self, q, sup):
        if not self.own_service(sup, q.get('serviceListId')):
            return fail('服务不存在')
        found = sorted((s for s in self.slots if s['serviceListId'] == q['serviceListId']), key=lambda s: s['startTime'])
        return ok([{k: v for k, v in s.items() if k != 'serviceListId'} for s in found])

    def slot(self, q, sup):
        return next((s for s in self.slots if str(s['id']) == q.get('detailId') and self.own_service(sup, s['serviceListId'])), None)

    def modStorageAndPriceByDetailId(self, q, sup):
        s = self.slot(q, sup)
        if s is None:
            return fail('排班不存在')
        try:
            total, price = int(q.get('totalNum', '')), float(q.get('price', ''))
        except ValueError:
            return fail('库存或价格格式不对')
        booked = s['totalNum'] - s['remainNum']
        if total < booked or price < 0:
            return fail('库存不能少于已预订的%d场' % booked if total < booked else '价格不能为负')
        s.update(totalNum=total, remainNum=total - booked, price=int(round(price * 100)))
        return ok({'id': s['id'], 'totalNum': s['totalNum'], 'remainNum': s['remainNum'], 'price': s['price']})

    def delStorageAndPriceByDetailId(self, q, sup):
        s = self.slot(q, sup)
        if s is None:
            return fail('排班不存在')
        if s['remainNum'] < s['totalNum']:
            return fail('该排班已有预订，不能删除')
        self.slots.remove(s)
        return ok('')

    def supBatchAddDetails(self, q, sup):
        if not self.own_service(sup, q.get('servListId')):
            return fail('服务不存在')
        try:
            start = datetime.date.fromisoformat(q.get('startDate', ''))
            end = datetime.date.fromisoformat(q.get('endDate', ''))
            details = json.loads(q.get('detailString', ''))
        except ValueError:
            return fail('排班参数不对')
        days = {d for d in q.get('repeatDays', '').split(',') if d}
        if start > end or not details or not days or not days <= set(WEEKDAYS) | {HOLIDAY}:
            return fail('排班参数不对')
        added = 0
        day = start
        while day <= end:
            if WEEKDAYS[day.weekday()] in days or (HOLIDAY in days and (day.month, day.day) in HOLIDAYS):
                for d in details:
                    self.slots.append({'id': self.next_slot_id, 'serviceListId': q['servListId'],
                                       'startTime': '%s %s:00' % (day, d['startTime']), 'endTime': '%s %s:00' % (day, d['endTime']),
                                       'totalNum': int(d['totalNum']), 'remainNum': int(d['totalNum']), 'price': int(d['price']) * 100})
                    self.next_slot_id += 1
                    added += 1
            day += datetime.timedelta(days=1)
        return ok({'count': added})

    def addSuggest(self, q, sup):
        if not q.get('desc', '').strip():
            return fail('意见为空')
        self.suggestions.append({'supId': sup['supId'], 'desc': q['desc']})
        return ok('')

    def updWaiterLocation(self, q, sup):
        self.locations[q['authMark']] = {k: q.get(k, '') for k in ('address', 'lat', 'lng')}
        return ok('')

    def do_login(self, params):
        user = self.users.get(params.get('username'))
        if user is None or user['password'] != params.get('password'):
            return 200, {'status': 0, 'msg': '用户名或密码错误', 'message': []}
        record = {k: user[k] for k in ('id', 'name', 'phone', 'haddress', 'card')}
        return 200, {'status': 1, 'msg': '登录成功', 'message': [record]}

    def userRegist(self, q):
        user = next((u for u in self.users.values() if u['phone'] == q.get('phone') and u['card'] == q.get('idNumber')), None)
        if user is None:
            return fail('用户不存在')
        auth = secrets.token_hex(16)
        self.customer_sessions[auth] = user['customerId']
        return ok({'customerId': user['customerId'], 'authMark': auth})

    def version_info(self):
        return 200, dict(self.version, apkUrl='http://127.0.0.1:%d/sunhomevendor.apk' % self.port)

    def handle(self, path, q):
        with self.lock:
            name = path.rstrip('/').rsplit('/', 1)[-1]
            m = re.search(r'/interface/do_login/(.*)$', path)
            if m:
                parts = [unquote(p) for p in m.group(1).strip('/').split('/')]
                return self.do_login(dict(zip(parts[::2], parts[1::2])))
            if path == '/SunHomeVendorApk.info':
                return self.version_info()
            if path == '/sunhomevendor.apk':
                return 200, self.apk
            if not path.startswith('/health/'):
                return 404, {'ret': -1, 'desc': 'not found', 'data': None}
            if name in ('sendCode', 'supRegist', 'supLoginOut', 'userRegist'):
                return getattr(self, name)(q)
            handler = getattr(self, name, None) if name in AUTHED else None
            if handler is None:
                return 404, {'ret': -1, 'desc': 'not found', 'data': None}
            sup = self.sup_session(q)
            if sup is None:
                return expired()
            if 'supId' in q and q['supId'] != str(sup['supId']):
                return fail('商户与登录不符')
            return handler(q, sup)


AUTHED = {'qrySupplierInfoById', 'qryOrders', 'supConfirm', 'supStart', 'supArrive', 'supComplete', 'supCancel',
          'querySupService', 'qrySupServiceDetailBySupIdAndTypeId', 'modStorageAndPriceByDetailId',
          'delStorageAndPriceByDetailId', 'supBatchAddDetails', 'addSuggest', 'updWaiterLocation'}


def ok(data, desc=''):
    return 200, {'ret': 0, 'desc': desc, 'data': data}


def fail(desc):
    return 200, {'ret': -1, 'desc': desc, 'data': None}


def expired():
    return 200, {'ret': -2, 'desc': '登录失效', 'data': None}


def parse_query(query):
    q = {}
    for part in query.split('&'):
        if part:
            k, _, v = part.partition('=')
            q[unquote_plus(k)] = unquote_plus(v)
    return q


SAFE = ''.join(chr(c) for c in range(33, 127))


class Handler(BaseHTTPRequestHandler):
    backend = None
    request_log = ''

    def parse_request(self):
        # the app puts unencoded text (spaces, UTF-8) into some URLs: escape it, keep the target whole
        line = self.raw_requestline.rstrip(b'\r\n')
        method, _, rest = line.partition(b' ')
        target, _, version = rest.rpartition(b' ')
        if target and version.startswith(b'HTTP/'):
            self.raw_requestline = b' '.join([method, quote(target, safe=SAFE).encode('ascii'), version]) + b'\r\n'
        return super().parse_request()

    def do_GET(self):
        target = self.path
        if self.request_log:
            with open(self.request_log, 'a', encoding='utf-8') as f:
                f.write(target + '\n')
        parts = urlsplit(target)
        status, body = self.backend.handle(parts.path, parse_query(parts.query))
        if isinstance(body, bytes):
            data, kind = body, 'application/vnd.android.package-archive'
        else:
            data, kind = json.dumps(body, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8'
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        if os.environ.get('BACKEND_LOG'):
            sys.stderr.write('backend: ' + fmt % args + '\n')


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument('--port', type=int, default=18089)
    ap.add_argument('--sms-file', default='')
    ap.add_argument('--request-log', default='')
    ap.add_argument('--seed', default=os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json'))
    args = ap.parse_args()
    Handler.request_log = args.request_log
    with open(args.seed, encoding='utf-8') as f:
        Handler.backend = Backend(json.load(f), args.port, args.sms_file)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('backend stand-in on 127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()

# Stand-in for the servers the app talks to, which can't be had: the shops API (shops-api.example),
# the version server (version-api.example) and the update download (updates.example).
"""It answers from seed.json, filters and pages it, and keeps what the app posts while it runs.
Start it alone on port 80 (as root):  python3 stubs/api/server.py
With --while-parent it goes to the background once it listens and stops when the process that
started it (Maven) ends; the build starts it that way for the tests.
"""
import json
import os
import sys
import threading
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
    SEED = json.load(f)
PROJECTS = SEED['projects']
posted = {'complaint': [], 'suggest': [], 'rss': [], 'need': []}
lock = threading.Lock()
IMG = 'http://shops-api.example/img/'


def key(p):
    return '%s_%s_%s' % (p['id'], p['hid'], p['site'])


def names(p):
    city = SEED['cities'][p['city_en']]
    district, areas = city['districts'][p['district'] - 1]
    return city['name'], district, areas[p['business_area'] - 1]


def average(p, mode):
    prices = [s['price'] for s in p['shops'] if s['sale_mode'] == mode]
    if not prices:
        return ''
    avg = sum(prices) / len(prices)
    return '%.1f' % avg if mode == 1 else '%d' % round(avg)


def in_range(value, ranges, index):
    low, high = ranges[index - 1]
    return value != '' and float(value) >= low and (high is None or float(value) < high)


def page(items, form, size=10):
    number = int(form.get('page', 1))
    size = int(form.get('pagesize', size))
    return items[(number - 1) * size:number * size]


def number(form, name):
    value = form.get(name, '')
    return None if value == '' else float(value)


def search(form):
    found = []
    for p in PROJECTS:
        if 'city_en' in form and p['city_en'] != form['city_en']:
            continue
        if 'district' in form and p['district'] != int(form['district']):
            continue
        if 'business_area' in form and p['business_area'] != int(form['business_area']):
            continue
        if 'shoptype' in form and p['shoptype'] != int(form['shoptype']):
            continue
        if 'salemode' in form and not any(s['sale_mode'] == int(form['salemode']) for s in p['shops']):
            continue
        if 'price_sale' in form and not in_range(average(p, 2), SEED['sellPrice'], int(form['price_sale'])):
            continue
        if 'price_rent' in form and not in_range(average(p, 1), SEED['rentPrice'], int(form['price_rent'])):
            continue
        if 'keyword' in form and form['keyword'] not in p['name'] + p['address']:
            continue
        if 'coordx2' in form and not (float(form['coordx2']) <= p['lng'] <= float(form['coordx3'])
                                      and float(form['coordy2']) <= p['lat'] <= float(form['coordy3'])):
            continue
        found.append({'id': str(p['id']), 'hid': str(p['hid']), 'site': p['site'], 'name': p['name'],
                      'shoptype': SEED['businessType'][p['shoptype']], 'building_area': p['building_area'],
                      'address': p['address'], 'bmap_coordx2': p['lng'], 'bmap_coordy2': p['lat'],
                      'price_avg': average(p, 2), 'price_avg_rent': average(p, 1),
                      'pic_s': IMG + 'p%s.png' % p['id']})
    return {'result': page(found, form)}


def project(form):
    return next((p for p in PROJECTS if key(p) in (form.get('id'), form.get('key'))), None)


def info(p):
    city, district, area = names(p)
    return {'house': {'name': p['name'], 'city': city, 'district': district, 'business_area': area,
                      'address': p['address'], 'subway': p['subway'], 'building_area': p['building_area'],
                      'price_avg': average(p, 2), 'price_avg_rent': average(p, 1), 'salephone': p['salephone'],
                      'bmap_coordx2': p['lng'], 'bmap_coordy2': p['lat'], 'pic_s': IMG + 'p%s.png' % p['id']}}


def shop_list(p, form):
    shops = [s for s in p['shops'] if 'salemode' not in form or s['sale_mode'] == int(form['salemode'])]
    return {'result': [{'id': str(s['id']), 'title': s['title'], 'sale_mode': s['sale_mode'],
                        'house_price_avg': str(s['price']), 'house_area_avg': str(s['area']),
                        'floor': s['floor']} for s in page(shops, form)]}


def pics(p, form):
    def pic(t, i, size):
        return IMG + 'p%s_%d_%d_%s.png' % (p['id'], t, i, size)
    if 'pictypeid' not in form:
        return {'pics': [{'pictype': name, 'pictypeid': str(t + 1), 'count': str(len(photos)),
                          'pic_tiny': pic(t, 0, 't')} for t, (name, photos) in enumerate(p['photos'])]}
    t = int(form['pictypeid']) - 1
    name, photos = p['photos'][t]
    return {'pics': {'result': [{'pic_tiny': pic(t, i, 't'), 'pic_medium': pic(t, i, 'm'), 'pic_explain': explain,
                                 'pictype': name} for i, explain in page(list(enumerate(photos)), form, 5)]}}


def shop_info(p, form):
    s = next((s for s in p['shops'] if str(s['id']) == form.get('id')), None)
    if s is None:
        return None
    city, district, area = names(p)
    return {'house_info': {'title': s['title'], 'project_name': p['name'], 'project_address': p['address'],
                           'city': city, 'district': district, 'business_area': area, 'house_explain': s['explain'],
                           'contact_tel': s['contact_tel'], 'house_area_min': str(s['area']),
                           'house_price_min': str(s['price']), 'sale_mode': s['sale_mode'],
                           'nearby_peitao': s['peitao'], 'pic_150x100': IMG + 's%s.png' % s['id'],
                           'bmap_coordx2': p['lng'], 'bmap_coordy2': p['lat']},
            'user_info': SEED['owners'][s['owner']]}


def store(kind, form):
    with lock:
        posted[kind].append(form)
        return len(posted[kind])


def complaint(form):
    if project(form) is None or form.get('complain', '').strip() == '':
        return 0
    return store('complaint', form)


def suggest(form):
    # The suggestion column holds 500 characters; a longer text is not stored.
    if not 0 < len(form.get('recommend', '').strip()) <= 500:
        return 0
    return store('suggest', form)


def rss(form):
    if project(form) is None or not form.get('mobile') or not form.get('email'):
        return -1
    with lock:
        for old in posted['rss']:
            if old['id'] == form['id'] and (old['mobile'] == form['mobile'] or old['email'] == form['email']):
                return 0
        posted['rss'].append(form)
        return 1


def put(form):
    if not all(form.get(name, '').strip() for name in ('title', 'contact_user', 'contact_tel')):
        return 0
    try:
        for low, high in (('house_area_min', 'house_area_max'), ('house_price_min', 'house_price_max')):
            if number(form, low) is not None and number(form, high) is not None and number(form, low) > number(form, high):
                return 0
    except ValueError:
        return 0
    return store('need', form)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer({})

    def do_POST(self):
        length = int(self.headers.get('Content-Length', 0))
        self.answer(dict(urllib.parse.parse_qsl(self.rfile.read(length).decode('utf-8'))))

    def answer(self, form):
        path, _, query = self.path.partition('?')
        form.update(urllib.parse.parse_qsl(query))
        p = project(form)
        routes = {
            '/commerce_search.php': lambda: search(form),
            '/api/commerce/info.php': lambda: p and info(p),
            '/api/zst/list.php': lambda: p and shop_list(p, form),
            '/api/commerce/pics.php': lambda: p and pics(p, form),
            '/api/zst/info.php': lambda: p and shop_info(p, form),
            '/api/complaint.php': lambda: complaint(form),
            '/api/suggest.php': lambda: suggest(form),
            '/api/rss.php': lambda: rss(form),
            '/api/zst/put.php': lambda: put(form),
            '/notifier/version/shops': lambda: SEED['version'],
        }
        if path in routes:
            reply = routes[path]()
            if reply is None:
                return self.send(404, 'application/json', b'{}')
            return self.send(200, 'application/json' if isinstance(reply, dict) else 'text/plain',
                             json.dumps(reply, ensure_ascii=False).encode('utf-8'))
        if path == '/app_android':
            return self.send(200, 'application/vnd.android.package-archive', read('app_android.apk'))
        if path.startswith('/img/'):
            return self.send(200, 'image/png', read('placeholder.png'))
        self.send(404, 'text/plain', b'not found')

    def send(self, status, kind, body):
        self.send_response(status)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def read(name):
    with open(os.path.join(HERE, name), 'rb') as f:
        return f.read()


def main():
    port = 80
    if '--while-parent' not in sys.argv:
        ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
        return
    parent = os.getppid()
    server = None
    for _ in range(20):  # a server of an earlier build may still be stopping
        try:
            server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
            break
        except OSError:
            time.sleep(0.5)
    if server is None:
        print('port %d is taken: the tests use the server already there' % port)
        return
    if os.fork():
        os._exit(0)
    os.setsid()
    log = os.open(os.path.join('target', 'api-server.log'), os.O_WRONLY | os.O_CREAT | os.O_APPEND)
    for fd in (1, 2):
        os.dup2(log, fd)
    os.dup2(os.open(os.devnull, os.O_RDONLY), 0)

    def watch():
        while True:
            time.sleep(1)
            try:
                os.kill(parent, 0)
            except ProcessLookupError:
                os._exit(0)
    threading.Thread(target=watch, daemon=True).start()
    server.serve_forever()


if __name__ == '__main__':
    main()

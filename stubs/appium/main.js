// Stand-in for an Appium server with one phone, speaking the old JSON wire protocol under /wd/hub.
// The app under test is an XML file (capability "app") holding its UI tree; the phone keeps which
// apps are installed and running, the soft keyboard, the focus, the scroll, the last swipe and the
// last key code, and shows them as attributes of the root in the page source.
// Usage: node main.js --address 127.0.0.1 --port 4723 [other Appium flags, ignored]
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');
const crypto = require('crypto');
const { DOMParser, XMLSerializer } = require('@xmldom/xmldom');
const xpath = require('xpath');

class Fault extends Error {
	constructor(status, message, httpStatus = 500) {
		super(message);
		this.status = status;
		this.httpStatus = httpStatus;
	}
}

const device = { installed: new Map(), running: '', keyboard: false, focused: null, lastSwipe: '', lastKeycode: '', scroll: 0 };
let session = null;
let elements = { byId: new Map(), byNode: new Map(), next: 1 };

// --- apps and their UI trees ---

function attr(node, name) {
	return node.hasAttribute && node.hasAttribute(name) ? node.getAttribute(name) : null;
}

function num(node, name, fallback) {
	const value = Number(attr(node, name));
	return attr(node, name) === null || Number.isNaN(value) ? fallback : value;
}

function readApp(file) {
	const full = path.resolve(process.cwd(), String(file));
	if (!fs.existsSync(full) || !fs.statSync(full).isFile()) throw new Fault(13, `app file not found: ${file}`);
	const onError = (level, message) => {
		if (level !== 'warning') throw new Error(message);
	};
	try {
		return { file: full, doc: new DOMParser({ onError }).parseFromString(fs.readFileSync(full, 'utf8'), 'text/xml') };
	} catch (e) {
		throw new Fault(13, `app file is not an XML UI tree: ${file}: ${e.message}`);
	}
}

function loadTree() {
	session.doc = session.file ? readApp(session.file).doc : new DOMParser().parseFromString('<hierarchy/>', 'text/xml');
	elements = { byId: new Map(), byNode: new Map(), next: 1 };
	Object.assign(device, { keyboard: false, focused: null, scroll: 0 });
}

function screen() {
	const root = session.doc.documentElement;
	return { width: num(root, 'width', 1080), height: num(root, 'height', 1920) };
}

function screenY(node) {
	return attr(node, 'y') === null ? 0 : num(node, 'y', 0) - device.scroll;
}

function onScreen(node) {
	const y = num(node, 'y', null);
	return y === null || (y - device.scroll >= 0 && y - device.scroll < screen().height);
}

function elementId(node) {
	if (!elements.byNode.has(node)) {
		const id = String(elements.next++);
		elements.byNode.set(node, id);
		elements.byId.set(id, node);
	}
	return elements.byNode.get(node);
}

function find(body) {
	if (body.using !== 'xpath') throw new Fault(13, `locator strategy not supported: ${body.using}`);
	let found;
	try {
		found = xpath.select(String(body.value), session.doc);
	} catch (e) {
		throw new Fault(32, `invalid XPath ${body.value}: ${e.message}`);
	}
	if (!Array.isArray(found)) throw new Fault(32, `XPath does not select nodes: ${body.value}`);
	return found.filter(n => n.nodeType === 1 && onScreen(n)).map(n => ({ ELEMENT: elementId(n) }));
}

// --- keyboard and touch ---

function focus(node) {
	device.focused = node;
	device.keyboard = attr(node, 'editable') === 'true';
}

function pressKey(key) {
	const keys = (device.focused && attr(device.focused, 'keys')) || 'return';
	if (!keys.split(';').includes(key)) throw new Fault(13, `the keyboard has no key "${key}"`);
	device.keyboard = false;
}

function type(text) {
	for (const ch of text) {
		if (!device.keyboard) throw new Fault(13, 'soft keyboard not present');
		if (ch === '\n' || ch === '\uE006' || ch === '\uE007') pressKey('return');
		else device.focused.setAttribute('text', (attr(device.focused, 'text') || '') + ch);
	}
}

function hideKeyboard(body) {
	if (!device.keyboard) throw new Fault(13, 'soft keyboard not present');
	if (!session.ios) device.keyboard = false;
	else pressKey(body.keyName || body.key || 'Hide keyboard');
}

function swipe(actions) {
	const press = actions.find(a => a.action === 'press' || a.action === 'longPress');
	const move = actions.filter(a => a.action === 'moveTo').pop();
	const point = a => {
		const o = a.options || {};
		if (typeof o.x !== 'number' || typeof o.y !== 'number') throw new Fault(13, `${a.action} needs x and y`);
		return [o.x, o.y];
	};
	if (!press) throw new Fault(13, 'touch actions need a press');
	const from = point(press);
	let to = move ? point(move) : from;
	if (move && session.ios) to = [from[0] + to[0], from[1] + to[1]];
	device.lastSwipe = [...from, ...to].join(',');
	device.scroll = Math.max(0, device.scroll + from[1] - to[1]);
}

function back() {
	if (device.keyboard) device.keyboard = false;
	else device.running = '';
}

// --- screenshot: a PNG at half size, a light background and a frame for each node on screen ---

const crcTable = Array.from({ length: 256 }, (_, n) => {
	for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1;
	return n >>> 0;
});

function crc32(buf) {
	let c = 0xffffffff;
	for (const b of buf) c = crcTable[(c ^ b) & 0xff] ^ (c >>> 8);
	return (c ^ 0xffffffff) >>> 0;
}

function chunk(type, data) {
	const head = Buffer.alloc(8);
	head.writeUInt32BE(data.length, 0);
	head.write(type, 4, 'ascii');
	const crc = Buffer.alloc(4);
	crc.writeUInt32BE(crc32(Buffer.concat([head.subarray(4), data])), 0);
	return Buffer.concat([head, data, crc]);
}

function screenshot() {
	const scale = 2;
	const w = Math.max(1, Math.round(screen().width / scale));
	const h = Math.max(1, Math.round(screen().height / scale));
	const rows = Buffer.alloc((w * 3 + 1) * h, 0xf4);
	const paint = (x, y, rgb) => {
		if (x < 0 || y < 0 || x >= w || y >= h) return;
		const at = y * (w * 3 + 1) + 1 + x * 3;
		rows[at] = rgb[0];
		rows[at + 1] = rgb[1];
		rows[at + 2] = rgb[2];
	};
	for (let y = 0; y < h; y++) rows[y * (w * 3 + 1)] = 0;
	for (const node of xpath.select('//*', session.doc)) {
		const box = ['x', 'y', 'width', 'height'].map(n => num(node, n, null));
		if (box.includes(null) || !onScreen(node)) continue;
		const rgb = node === device.focused ? [30, 90, 200] : [60, 60, 60];
		const [x0, y0] = [Math.round(box[0] / scale), Math.round((box[1] - device.scroll) / scale)];
		const [x1, y1] = [x0 + Math.round(box[2] / scale) - 1, y0 + Math.round(box[3] / scale) - 1];
		for (let x = x0; x <= x1; x++) paint(x, y0, rgb), paint(x, y1, rgb);
		for (let y = y0; y <= y1; y++) paint(x0, y, rgb), paint(x1, y, rgb);
	}
	const ihdr = Buffer.alloc(13);
	ihdr.writeUInt32BE(w, 0);
	ihdr.writeUInt32BE(h, 4);
	ihdr.set([8, 2, 0, 0, 0], 8);
	const signature = Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]);
	const png = [signature, chunk('IHDR', ihdr), chunk('IDAT', zlib.deflateSync(rows)), chunk('IEND', Buffer.alloc(0))];
	return Buffer.concat(png).toString('base64');
}

function source() {
	const root = session.doc.documentElement.cloneNode(true);
	const focused = device.focused ? attr(device.focused, 'name') || attr(device.focused, 'resource-id') || '' : '';
	root.setAttribute('installed', [...device.installed.keys()].join(';'));
	root.setAttribute('running', device.running);
	root.setAttribute('keyboard', String(device.keyboard));
	root.setAttribute('focused', focused);
	root.setAttribute('lastSwipe', device.lastSwipe);
	root.setAttribute('lastKeycode', String(device.lastKeycode));
	root.setAttribute('scroll', String(device.scroll));
	return '<?xml version="1.0" encoding="UTF-8"?>\n' + new XMLSerializer().serializeToString(root);
}

// --- sessions and apps ---

function newSession(body) {
	const caps = Object.assign({}, body.requiredCapabilities, body.desiredCapabilities);
	const ios = String(caps.platformName || '').toLowerCase() === 'ios';
	const app = caps.app ? readApp(caps.app) : null;
	const appId = (app && attr(app.doc.documentElement, 'package')) || (ios ? caps.bundleId : caps.appPackage) || '';
	const file = app ? app.file : device.installed.get(appId) || null;
	session = { id: crypto.randomUUID(), caps, ios, appId, file, timeouts: {} };
	loadTree();
	if (appId) {
		device.installed.set(appId, file);
		device.running = appId;
	}
	return caps;
}

function installApp(body) {
	const app = readApp(body.appPath);
	const id = attr(app.doc.documentElement, 'package');
	if (!id) throw new Fault(13, `app file has no package: ${body.appPath}`);
	device.installed.set(id, app.file);
}

// Removing the session's app also removes its data and stops it: its UI tree starts again from its file.
function removeApp(body) {
	const id = body.bundleId || body.appId;
	const removed = device.installed.delete(id);
	if (removed && id === session.appId) {
		loadTree();
		device.running = '';
	}
	return removed;
}

function launchApp() {
	if (!device.installed.has(session.appId)) throw new Fault(13, `app not installed: ${session.appId}`);
	device.running = session.appId;
}

function resetApp() {
	loadTree();
	device.installed.set(session.appId, session.file);
	device.running = session.appId;
}

// --- routes ---

const routes = [];
function on(method, pattern, handler) {
	const keys = (pattern.match(/:\w+/g) || []).map(k => k.slice(1));
	const re = new RegExp('^' + pattern.replace(/:\w+/g, '([^/]+)') + '$');
	routes.push({ method, re, keys, handler });
}

const keysOf = body => (Array.isArray(body.value) ? body.value.join('') : String(body.value || body.text || ''));

on('POST', '/session', newSession);
on('GET', '/session/:sid', () => session.caps);
on('DELETE', '/session/:sid', () => {
	session = null;
});
on('POST', '/session/:sid/timeouts/implicit_wait', b => {
	session.timeouts.implicit = b.ms;
});
on('POST', '/session/:sid/timeouts', b => {
	session.timeouts[b.type] = b.ms;
});
on('GET', '/session/:sid/window/:handle/size', () => screen());
on('POST', '/session/:sid/elements', find);
on('POST', '/session/:sid/element', b => {
	const found = find(b);
	if (!found.length) throw new Fault(7, `no element on screen matches ${b.value}`);
	return found[0];
});
on('GET', '/session/:sid/element/:eid/displayed', (b, p) => onScreen(p.node));
on('GET', '/session/:sid/element/:eid/enabled', (b, p) => attr(p.node, 'enabled') !== 'false');
on('GET', '/session/:sid/element/:eid/text', (b, p) => attr(p.node, 'text') || '');
on('GET', '/session/:sid/element/:eid/name', (b, p) => p.node.tagName);
on('GET', '/session/:sid/element/:eid/attribute/:name', (b, p) => {
	if (p.name === 'dev_x') return String(num(p.node, 'x', 0));
	if (p.name === 'dev_y') return String(screenY(p.node));
	return attr(p.node, p.name);
});
on('GET', '/session/:sid/element/:eid/location', (b, p) => ({ x: num(p.node, 'x', 0), y: screenY(p.node) }));
on('GET', '/session/:sid/element/:eid/size', (b, p) => ({ width: num(p.node, 'width', 0), height: num(p.node, 'height', 0) }));
on('POST', '/session/:sid/element/:eid/click', (b, p) => focus(p.node));
on('POST', '/session/:sid/element/:eid/value', (b, p) => {
	if (attr(p.node, 'editable') !== 'true') throw new Fault(13, `element is not editable: ${p.node.tagName}`);
	focus(p.node);
	type(keysOf(b));
});
on('POST', '/session/:sid/element/:eid/clear', (b, p) => p.node.setAttribute('text', ''));
on('POST', '/session/:sid/keys', b => {
	if (!device.keyboard) throw new Fault(13, 'soft keyboard not present');
	type(keysOf(b));
});
on('POST', '/session/:sid/appium/device/hide_keyboard', hideKeyboard);
on('POST', '/session/:sid/touch/perform', b => swipe(b.actions || []));
on('POST', '/session/:sid/back', back);
on('POST', '/session/:sid/appium/device/press_keycode', b => {
	device.lastKeycode = Number(b.keycode);
	if (device.lastKeycode === 3) device.running = '';
	if (device.lastKeycode === 4) back();
});
on('POST', '/session/:sid/appium/device/install_app', installApp);
on('POST', '/session/:sid/appium/device/remove_app', removeApp);
on('POST', '/session/:sid/appium/device/app_installed', b => device.installed.has(b.bundleId || b.appId));
on('POST', '/session/:sid/appium/app/launch', launchApp);
on('POST', '/session/:sid/appium/app/close', () => {
	device.running = '';
});
on('POST', '/session/:sid/appium/app/reset', resetApp);
on('GET', '/session/:sid/screenshot', screenshot);
on('GET', '/session/:sid/source', source);

function handle(method, url, body) {
	const where = url.split('?')[0].replace(/^\/wd\/hub/, '').replace(/\/$/, '');
	for (const route of routes) {
		const m = route.method === method && route.re.exec(where);
		if (!m) continue;
		const p = {};
		route.keys.forEach((k, i) => (p[k] = decodeURIComponent(m[i + 1])));
		if (p.sid && (!session || session.id !== p.sid)) throw new Fault(6, `no such session: ${p.sid}`);
		if (p.eid) {
			p.node = elements.byId.get(p.eid);
			if (!p.node) throw new Fault(10, `unknown or stale element: ${p.eid}`);
		}
		return route.handler(body, p);
	}
	throw new Fault(9, `unknown command: ${method} ${where}`, 404);
}

function reply(res, httpStatus, payload) {
	const text = JSON.stringify(payload);
	res.writeHead(httpStatus, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
	res.end(text);
}

const server = http.createServer((req, res) => {
	const data = [];
	req.on('data', d => data.push(d));
	req.on('end', () => {
		let httpStatus = 200;
		let payload;
		try {
			const text = Buffer.concat(data).toString('utf8').trim();
			let body = {};
			try {
				body = text ? JSON.parse(text) : {};
			} catch (e) {
				throw new Fault(13, `request body is not JSON: ${e.message}`);
			}
			const value = handle(req.method, req.url, body || {});
			payload = { sessionId: session ? session.id : null, status: 0, value: value === undefined ? null : value };
		} catch (e) {
			const fault = e instanceof Fault ? e : new Fault(13, e.message);
			httpStatus = fault.httpStatus;
			payload = { sessionId: session ? session.id : null, status: fault.status, value: { message: fault.message } };
		}
		console.log(`${req.method} ${req.url} -> ${payload.status}${payload.status ? ' ' + payload.value.message : ''}`);
		reply(res, httpStatus, payload);
	});
});

function option(name, fallback) {
	const at = process.argv.indexOf(name);
	return at > 0 && at + 1 < process.argv.length ? process.argv[at + 1] : fallback;
}

const address = option('--address', '127.0.0.1');
const port = Number(option('--port', '4723'));
server.listen(port, address, () => console.log(`Appium stand-in listening on http://${address}:${port}/wd/hub`));

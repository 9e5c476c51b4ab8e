// Stands in for the host editor's node helper (<plugins>/ls/node-ls/out/index.js), which is part of
// the editor's install and not of this project. The language server starts it as
// `<plugins>/node/node <plugins>/ls/node-ls/out/index.js` and speaks JSON-RPC 2.0 with it over
// stdio, each message framed by a Content-Length header (lsp4j StreamMessageProducer/Consumer on
// the Java side). It announces itself with the notification NodeLanguageServerStarted and answers
// textDocument/getLocationType and textDocument/outline for Less and SCSS text. The parsing is done
// by postcss-less and postcss-scss, made tolerant below of the half-typed text an editor sends.
'use strict';

const less = require('postcss-less');
const scss = require('postcss-scss');
const LessParser = require('postcss-less/lib/LessParser');
const ScssParser = require('postcss-scss/lib/scss-parser');
const tokenize = require('postcss/lib/tokenize');
const fs = require('fs');
const path = require('path');
const scssTokenize = require('postcss-scss/lib/scss-tokenize');

// Unknown words and declarations without a name become spaces, and unclosed blocks, brackets,
// strings and comments run to the end of the text instead of throwing (what postcss-safe-parser
// does for plain CSS).
for (const [Parser, tokenizer] of [[LessParser, tokenize], [ScssParser, scssTokenize]]) {
	const proto = Parser.prototype;
	const unknownWord = proto.unknownWord;
	const decl = proto.decl;
	proto.createTokenizer = function () {
		this.tokenizer = tokenizer(this.input, { ignoreErrors: true });
	};
	proto.unknownWord = function (tokens) {
		try {
			unknownWord.call(this, tokens);
		} catch (e) {
			this.spaces += tokens.map((t) => t[1]).join('');
		}
	};
	proto.decl = function (tokens, customProperty) {
		if (tokens.some((t) => t[0] === 'word')) decl.call(this, tokens, customProperty);
		else this.spaces += tokens.map((t) => t[1]).join('');
	};
	for (const name of ['unclosedBlock', 'unclosedBracket', 'unexpectedClose', 'doubleColon', 'unnamedAtrule', 'checkMissedSemicolon']) {
		proto[name] = () => {};
	}
}

/**
 * Parses with the syntax of the scope. The SCSS tokenizer still throws on an unclosed string, so a
 * quote is added at the end (no offset moves); a text that still defeats the parser gives an
 * empty root.
 */
function parse(text, isLess) {
	const syntax = isLess ? less : scss;
	for (const tail of ['', '"', "'"]) {
		try {
			return syntax.parse(text + tail);
		} catch (e) {
			// the next tail
		}
	}
	return syntax.parse('');
}

/**
 * Zero-based {line, character} of an offset, with \r\n, \r and \n as line ends (as jface counts).
 */
function positions(text) {
	const starts = [0];
	const re = /\r\n|\r|\n/g;
	let m;
	while ((m = re.exec(text))) starts.push(m.index + m[0].length);
	return (offset) => {
		let lo = 0, hi = starts.length - 1;
		while (lo < hi) {
			const mid = (lo + hi + 1) >> 1;
			if (starts[mid] <= offset) lo = mid; else hi = mid - 1;
		}
		return { line: lo, character: offset - starts[lo] };
	};
}

const start = (n) => n.source.start.offset;
// Ends are exclusive. Unclosed blocks have no end and run to the end of the text; a // comment runs
// to the end of its line (postcss-less sets its end short).
function end(n, text) {
	if (n.type === 'comment' && (n.inline || n.raws.inline)) {
		const rest = text.slice(start(n)).search(/[\r\n]/);
		return rest < 0 ? text.length : start(n) + rest;
	}
	return n.source.end ? Math.min(n.source.end.offset, text.length) : text.length;
}
const rawSelector = (n) => (n.raws.selector ? n.raws.selector.raw : n.selector);
const atruleHead = (n) => 1 + n.name.length + (n.raws.afterName || '').length + (n.raws.params ? n.raws.params.raw : n.params).length;

/**
 * A caret just past a node is still in it, unless the node ended with ';' or '}' or is a block
 * comment. postcss ends a declaration with an empty value at its ':', so a caret that only blanks
 * on its line separate from that ':' is still in it ("text-align: |").
 */
function contains(n, offset, text) {
	const s = start(n), e = end(n, text);
	return s <= offset && (offset < e || (offset === e && (n.type === 'comment' ? !!(n.inline || n.raws.inline) : !/[;}]/.test(text[e - 1])))
		|| (n.type === 'decl' && text[e - 1] === ':' && /^[ \t]*$/.test(text.slice(e, offset))));
}

/** Index of the '{' that opens the block of n. */
function bodyStart(n, text) {
	const head = n.type === 'rule' ? rawSelector(n).length : n.type === 'atrule' ? atruleHead(n) : (n.prop || '').length;
	return text.indexOf('{', start(n) + head);
}

/**
 * The innermost block holding the caret, and the child of it (if any) whose own text holds the
 * caret.
 */
function locate(root, offset, text) {
	let box = root;
	for (;;) {
		const n = (box.nodes || []).find((c) => contains(c, offset, text));
		if (!n) return { box, node: null };
		if (n.nodes && offset > bodyStart(n, text)) {
			box = n;
			continue;
		}
		return { box, node: n };
	}
}

/**
 * The roots of the files a root imports (@import, and @use/@forward for SCSS), read from disk
 * relative to the importing file and followed recursively. A path may leave out the extension, and
 * for SCSS name a partial "_name.scss".
 */
function imports(root, file, isLess, seen = new Set([file])) {
	const ext = isLess ? '.less' : '.scss';
	const result = [];
	root.walkAtRules(/^(import|use|forward)$/, (rule) => {
		for (const m of (rule.params || '').matchAll(/["']([^"']+)["']/g)) {
			const name = path.resolve(path.dirname(file), m[1]);
			const found = [name, name + ext, path.join(path.dirname(name), '_' + path.basename(name) + ext)]
				.find((f) => fs.existsSync(f) && fs.statSync(f).isFile());
			if (!found || seen.has(found)) continue;
			seen.add(found);
			const imported = parse(fs.readFileSync(found, 'utf8'), isLess);
			result.push(imported, ...imports(imported, found, isLess, seen));
		}
	});
	return result;
}

/** Names of the SCSS mixins (@mixin name) declared in the roots. */
function mixins(roots) {
	const names = new Set();
	for (const root of roots) root.walkAtRules('mixin', (rule) => names.add(rule.params.split('(')[0].trim()));
	return [...names];
}

/** Names of the variables declared in the roots: `$name` for SCSS, `@name` for Less. */
function variables(roots, isLess) {
	const names = new Set();
	for (const root of roots) {
		root.walk((n) => {
			if (isLess && n.type === 'atrule' && n.variable) names.add('@' + n.name);
			else if (!isLess && n.type === 'decl' && n.prop[0] === '$') names.add(n.prop);
		});
	}
	return [...names];
}

/**
 * params (all strings): scope ("source.css.less" or "source.css.scss"), contents, offset, uri (the
 * file's path, for its imports), and optionally uniScssContents. Replies {type, replaceRange,
 * variables}: the variables of the text and of its imports, or after @include the SCSS mixins
 * there. replaceRange runs from the
 * start of the word before the caret (with its leading $ @ ! . # or &, but after a leading ':', as
 * the server proposes pseudo-classes without it) to the caret.
 */
function getLocationType(params) {
	const text = params.contents || '';
	const offset = Math.max(0, Math.min(Number(params.offset) || 0, text.length));
	const isLess = params.scope === 'source.css.less';
	const root = parse(text, isLess);
	const pos = positions(text);
	const word = /[$@!.#:&]?[\w-]*$/.exec(text.slice(Math.max(0, offset - 256), offset))[0];
	const sigil = word[0] || '';
	const selectorType = sigil === '#' ? 'ID' : sigil === '.' ? 'CLASS' : sigil === ':' ? 'COLON' : null;
	const { box, node } = locate(root, offset, text);
	let type;
	if (!node) {
		// Between statements: the statement typed so far starts after the previous sibling or
		// the last ; { or }.
		const prev = (box.nodes || []).filter((c) => end(c, text) <= offset).pop();
		const before = text.slice(0, offset);
		const from = Math.max(prev ? end(prev, text) : 0, before.lastIndexOf(';') + 1, before.lastIndexOf('{') + 1, before.lastIndexOf('}') + 1);
		const stmt = text.slice(from, offset).trimStart();
		const top = box.type === 'root' || (box.type === 'atrule' && /^(media|supports|document|layer|container|at-root)$/.test(box.name));
		if (sigil === '$' && !isLess) type = 'VARIABLE';
		else if (sigil === '@') type = isLess ? 'VARIABLE' : 'ATDIRECTIVE';
		else if (sigil === '&') type = 'INSIDE_VALUE';
		else type = selectorType || (stmt !== word ? 'ALLELEMENT' : top ? 'OUTSIDE_ATTRIBUTE' : 'INSIDE_PROPERTY');
	} else if (node.type === 'comment') {
		type = 'NONE';
	} else if (node.type === 'decl' && !/^[.#](?!\{)/.test(node.prop)) {
		// A name starting with '.' or '#' (not SCSS's "#{") is a selector or a Less mixin call read
		// as a declaration (".bor" typed above "border-radius: 4px;"), answered below as a
		// selector.
		// Still in the name when no ':' came yet, or when a lone word starts a line below a value
		// whose ';' is missing ("color: red\n  ba").
		const before = text.slice(start(node), offset);
		const colon = before.indexOf(':');
		const line = before.search(/[^\r\n]*$/);
		const inName = colon < 0 || (line > colon && /^\s*[\w-]*$/.test(before.slice(line)) && before.slice(colon + 1, line).trim() !== '');
		const isVariable = node.prop[0] === '$';
		if (inName) type = sigil === '$' ? 'VARIABLE' : 'INSIDE_PROPERTY';
		else if (/["']/.test(before.slice(colon + 1).replace(/"[^"]*"|'[^']*'/g, ''))) type = 'NONE';
		else if (sigil === '!') type = isVariable ? 'DEFAULT' : 'NONE';
		else type = isVariable && sigil !== '$' ? 'VARIABLEDECLARATION' : 'INSIDE_VALUE';
	} else if (node.type === 'atrule') {
		if (node.mixin) type = selectorType || 'NONE';
		else if (offset <= start(node) + 1 + node.name.length) type = isLess ? 'VARIABLE' : 'ATDIRECTIVE';
		else if (node.variable) type = sigil === '@' ? 'INSIDE_VALUE' : 'VARIABLEDECLARATION';
		else if (/^(import|use|forward)$/.test(node.name)) type = 'IN_IMPORT_RULE';
		else if (node.name === 'media') type = 'IN_MEDIA_RULE';
		else if (node.name === 'extend') type = selectorType || 'ALLELEMENT';
		else if (node.name === 'include') type = 'INSIDE_VALUE';
		else if (/^(if|else|return|each|for|while|debug|warn|error)$/.test(node.name)) type = 'INSIDE_VALUE';
		else type = 'NONE';
	} else {
		type = selectorType || 'ALLELEMENT';
	}
	const reply = { type, replaceRange: { start: pos(offset - word.length + (sigil === ':' ? 1 : 0)), end: pos(offset) } };
	if (type === 'INSIDE_VALUE') {
		const roots = [root];
		if (!isLess && params.uniScssContents) roots.push(parse(params.uniScssContents, false));
		if (params.uri) roots.push(...imports(root, params.uri, isLess));
		reply.variables = node && node.type === 'atrule' && node.name === 'include' ? mixins(roots) : variables(roots, isLess);
	}
	return reply;
}

/**
 * params: contents and scope. Replies an array of {name, kind, range, selectionRange, children}
 * (kind a 1-based LSP SymbolKind, positions zero-based in contents, children never null): rules,
 * declarations, variables and block at-rules, nested as in the text.
 */
function outline(params) {
	const text = params.contents || '';
	const pos = positions(text);
	const symbol = (n) => {
		let name, kind, head;
		if (n.type === 'rule') {
			name = n.selector;
			kind = 5; // Class
			head = rawSelector(n).length;
		} else if (n.type === 'decl') {
			name = n.prop;
			kind = n.prop[0] === '$' || n.prop.startsWith('--') ? 13 : 7; // Variable : Property
			head = n.prop.length;
		} else if (n.type === 'atrule' && n.variable) {
			name = '@' + n.name;
			kind = 13;
			head = name.length;
		} else if (n.type === 'atrule' && n.nodes) {
			name = ('@' + n.name + ' ' + n.params).trim();
			kind = /^(mixin|function)$/.test(n.name) ? 12 : 2; // Function : Module
			head = atruleHead(n);
		} else {
			return null;
		}
		const s = start(n);
		return {
			name: name.replace(/\s+/g, ' '),
			kind,
			range: { start: pos(s), end: pos(end(n, text)) },
			selectionRange: { start: pos(s), end: pos(s + head) },
			children: (n.nodes || []).map(symbol).filter(Boolean)
		};
	};
	return parse(text, params.scope === 'source.css.less').nodes.map(symbol).filter(Boolean);
}

const methods = {
	'textDocument/getLocationType': getLocationType,
	'textDocument/outline': outline
};

function send(message) {
	const body = JSON.stringify(Object.assign({ jsonrpc: '2.0' }, message));
	process.stdout.write('Content-Length: ' + Buffer.byteLength(body, 'utf8') + '\r\n\r\n' + body);
}

/** Requests get a result or an error; notifications and responses need no reply. */
function handle(body) {
	let message;
	try {
		message = JSON.parse(body);
	} catch (e) {
		return send({ id: null, error: { code: -32700, message: 'Parse error' } });
	}
	if (message.id === undefined || message.id === null || !message.method) return;
	const method = methods[message.method];
	if (!method) return send({ id: message.id, error: { code: -32601, message: 'Method not found: ' + message.method } });
	try {
		send({ id: message.id, result: method(message.params || {}) });
	} catch (e) {
		send({ id: message.id, error: { code: -32603, message: String((e && e.stack) || e) } });
	}
}

// Headers end with an empty line; the body is Content-Length bytes of UTF-8.
let buffer = Buffer.alloc(0);
process.stdin.on('data', (chunk) => {
	buffer = Buffer.concat([buffer, chunk]);
	for (;;) {
		const headerEnd = buffer.indexOf('\r\n\r\n');
		if (headerEnd < 0) return;
		const length = /Content-Length:\s*(\d+)/i.exec(buffer.subarray(0, headerEnd).toString('ascii'));
		const bodyEnd = headerEnd + 4 + (length ? Number(length[1]) : 0);
		if (buffer.length < bodyEnd) return;
		const body = buffer.subarray(headerEnd + 4, bodyEnd).toString('utf8');
		buffer = buffer.subarray(bodyEnd);
		if (length) handle(body);
	}
});
process.stdin.on('end', () => process.exit(0));

send({ method: 'NodeLanguageServerStarted' });

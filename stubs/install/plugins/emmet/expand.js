// Stands in for the Emmet engine of the host editor: reads one request as JSON on stdin,
// {abbreviation} or {text, caret}, with {syntax} (html by default), and writes {expanded, start,
// end} on stdout, start and end being the replaced range; {} when there is nothing to expand.
const emmet = require('emmet');

const STYLESHEETS = ['css', 'scss', 'less', 'sass', 'stylus', 'sss'];
let input = '';
process.stdin.setEncoding('utf8');
process.stdin.on('data', (chunk) => { input += chunk; });
process.stdin.on('end', () => {
	const req = JSON.parse(input || '{}');
	const syntax = req.syntax || 'html';
	const type = STYLESHEETS.includes(syntax) ? 'stylesheet' : 'markup';
	let abbr = req.abbreviation;
	let start = 0;
	let end = abbr ? abbr.length : 0;
	if (!abbr && req.text) {
		// the abbreviation before the caret, on the caret's line
		const caret = req.caret;
		const lineStart = req.text.lastIndexOf('\n', caret - 1) + 1;
		const found = emmet.extract(req.text.substring(lineStart, caret), caret - lineStart, { type });
		if (found) {
			abbr = found.abbreviation;
			start = lineStart + found.start;
			end = lineStart + found.end;
		}
	}
	let expanded = '';
	try {
		expanded = abbr ? emmet.default(abbr, { type, syntax }) : '';
	} catch (e) {
		// an abbreviation the engine refuses expands to nothing
	}
	process.stdout.write(JSON.stringify(expanded ? { expanded, start, end } : {}));
});

// Stands in for the host's nview compiler, which belongs to the host's launcher plug-in and is not
// part of this project.
// Usage: node index.js <projectDir> <file|null> <destDir> development|production
// Copies the whole project (when file is "null") or a single file as is to the same relative path
// under destDir, and prints {"exclude":[], "compile":[copied relative paths], "sourceMap":[relative
// paths of the maps]}; a file that does not exist (deleted) is not copied.
// When destDir is the project itself the files stay in place. Each script gets <script>.map beside
// it, mapping every line to itself.
const fs = require('fs');
const path = require('path');

const [projectDir, file, destDir] = process.argv.slice(2);
const compile = [];
const sourceMap = [];

function copy(src, rel) {
	if (rel && path.resolve(src) === path.resolve(destDir)) {
		return; // destDir lies inside the project
	}
	if (fs.statSync(src).isDirectory()) {
		for (const name of fs.readdirSync(src)) {
			copy(path.join(src, name), path.join(rel, name));
		}
		return;
	}
	const dest = path.join(destDir, rel);
	if (path.resolve(src) !== path.resolve(dest)) {
		fs.mkdirSync(path.dirname(dest), { recursive: true });
		fs.copyFileSync(src, dest);
		compile.push(rel.split(path.sep).join('/'));
	}
	if (dest.endsWith('.js')) {
		const lines = fs.readFileSync(dest, 'utf8').split('\n').length;
		const name = path.basename(dest);
		fs.writeFileSync(dest + '.map', JSON.stringify({ version: 3, file: name, sources: [name], names: [],
			mappings: 'AAAA' + ';AACA'.repeat(lines - 1) }));
		sourceMap.push((rel + '.map').split(path.sep).join('/'));
	}
}

if (file === 'null') {
	copy(projectDir, '');
} else if (fs.existsSync(file)) {
	copy(file, path.relative(projectDir, file));
}
console.log(JSON.stringify({ exclude: [], compile: compile, sourceMap: sourceMap }));

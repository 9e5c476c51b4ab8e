// Stands in for the host's nview compiler, which belongs to the host's launcher plug-in and is not part of this project.
// Usage: node index.js <projectDir> <file|null> <destDir> development|production
// Copies the whole project (when file is "null") or a single file as is to the same relative path under destDir, and prints
// {"exclude":[], "compile":[copied relative paths], "sourceMap":[]}; a file that does not exist (deleted) is not copied.
const fs = require('fs');
const path = require('path');

const [projectDir, file, destDir] = process.argv.slice(2);
const compile = [];

function copy(src, rel) {
	if (path.resolve(src) === path.resolve(destDir)) {
		return; // processing in place, or destDir is inside the project
	}
	if (fs.statSync(src).isDirectory()) {
		for (const name of fs.readdirSync(src)) {
			copy(path.join(src, name), path.join(rel, name));
		}
	} else {
		const dest = path.join(destDir, rel);
		fs.mkdirSync(path.dirname(dest), { recursive: true });
		fs.copyFileSync(src, dest);
		compile.push(rel.split(path.sep).join('/'));
	}
}

if (file === 'null') {
	copy(projectDir, '');
} else if (fs.existsSync(file)) {
	copy(file, path.relative(projectDir, file));
}
console.log(JSON.stringify({ exclude: [], compile: compile, sourceMap: [] }));

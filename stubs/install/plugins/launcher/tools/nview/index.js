// Stands in for the host's nview compiler, which belongs to the host's launcher plug-in and is not part of this project.
// 用法: node index.js <projectDir> <file|null> <destDir> development|production
// 把整个工程 (file 为 "null" 时) 或单个文件原样复制到 destDir 下的同一相对路径, 并打印
// {"exclude":[], "compile":[复制的相对路径], "sourceMap":[relative paths of the maps]}; 不存在的文件 (已删除) 不复制。
// When destDir is the project itself the files stay in place. Each script gets <script>.map beside it, mapping
// every line to itself.
const fs = require('fs');
const path = require('path');

const [projectDir, file, destDir] = process.argv.slice(2);
const compile = [];
const sourceMap = [];

function copy(src, rel) {
	if (rel && path.resolve(src) === path.resolve(destDir)) {
		return; // destDir 在工程内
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

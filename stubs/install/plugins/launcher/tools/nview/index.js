// Stands in for the host's nview compiler, which belongs to the host's launcher plug-in and is not part of this project.
// 用法: node index.js <projectDir> <file|null> <destDir> development|production
// 把整个工程 (file 为 "null" 时) 或单个文件原样复制到 destDir 下的同一相对路径, 并打印
// {"exclude":[], "compile":[复制的相对路径], "sourceMap":[]}; 不存在的文件 (已删除) 不复制。
const fs = require('fs');
const path = require('path');

const [projectDir, file, destDir] = process.argv.slice(2);
const compile = [];

function copy(src, rel) {
	if (path.resolve(src) === path.resolve(destDir)) {
		return; // 原地处理, 或 destDir 在工程内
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

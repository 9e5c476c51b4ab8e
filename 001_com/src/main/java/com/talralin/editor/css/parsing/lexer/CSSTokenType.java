package com.talralin.editor.css.parsing.lexer;

/**
 * CSSTokenScanner 产生的词法单元类型（Less、SCSS、Stylus 的写法也按这些类型切分）。
 */
public enum CSSTokenType
{
	/** "/* … *&#47;"，以及方言的 "//" 行注释 */
	COMMENT,
	DOUBLE_QUOTED_STRING, SINGLE_QUOTED_STRING,
	/**
	 * 紧跟名称的括号整体，从 "(" 到配对的 ")"，如 "rgb(1, 2, 3)" 中的 "(1, 2, 3)"；函数名是它前面的词法单元。
	 * 括号未闭合时止于 "{"、"}" 或文本末尾之前。
	 */
	FUNCTION,
	/** 标识符（属性名、元素名、关键字值）；Less 的 "@{x}" 和 SCSS 的 "#{x}" 插值也算 */
	IDENTIFIER,
	/** ".name"；"." 单独出现也是 CLASS */
	CLASS,
	/** "#name"：选择器中的 id，值中的十六进制颜色 */
	ID,
	/** 数字及其单位，如 "12px"、"-1.5em"、"50%" */
	NUMBER,
	/** "!important"、"!default" */
	IMPORTANT,
	/** 其他 "@名称"，如 "@supports"、Less 变量 "@color" */
	AT_RULE, IMPORT, MEDIA, PAGE, FONTFACE, KEYFRAMES, CHARSET,
	COLON, SEMICOLON, COMMA, LCURLY, RCURLY, LBRACKET, RBRACKET, RPAREN,
	EQUAL, GREATER, PLUS, TILDE, STAR, SLASH,
	/** 其他单个字符，如 "&"、"$"、"|" */
	OTHER
}

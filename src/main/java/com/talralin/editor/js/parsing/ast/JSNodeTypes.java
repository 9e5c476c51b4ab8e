/*
 * Gives each JS node kind a distinct short code, which node constructors pass to setNodeType and
 * readers compare against getNodeType. The codes run from 0 to 111 without gaps, grouped as
 * assignment operators, binary operators, unary operators, access and call forms, literals and
 * leaves, statements, and then class, module and remaining kinds.
 */
package com.talralin.editor.js.parsing.ast;

/**
 * JS node types (the values of getNodeType()). Callers use 1, 48, 56, 59, 60 and 70 directly as
 * numbers, so these must not change.
 */
public final class JSNodeTypes
{
	/**
	 * Zero is also what JSParseRootNode's child-taking constructor passes, so a root built that
	 * way reports the same type as an empty node.
	 */
	public static final short EMPTY = 0;
	/**
	 * 1 is plain assignment and 2 to 13 are its compound forms; callers compare against 1 as a
	 * bare number.
	 */
	public static final short ASSIGN = 1;
	public static final short ADD_AND_ASSIGN = 2;
	public static final short SUBTRACT_AND_ASSIGN = 3;
	public static final short MULTIPLY_AND_ASSIGN = 4;
	public static final short DIVIDE_AND_ASSIGN = 5;
	public static final short MOD_AND_ASSIGN = 6;
	public static final short SHIFT_LEFT_AND_ASSIGN = 7;
	public static final short SHIFT_RIGHT_AND_ASSIGN = 8;
	public static final short ARITHMETIC_SHIFT_RIGHT_AND_ASSIGN = 9;
	public static final short BITWISE_AND_AND_ASSIGN = 10;
	public static final short BITWISE_OR_AND_ASSIGN = 11;
	public static final short BITWISE_XOR_AND_ASSIGN = 12;
	public static final short EXPONENT_AND_ASSIGN = 13;
	/**
	 * Binary and conditional operator kinds, 14 to 39.
	 */
	public static final short CONDITIONAL = 14;
	public static final short LOGICAL_OR = 15;
	public static final short LOGICAL_AND = 16;
	public static final short BITWISE_OR = 17;
	public static final short BITWISE_XOR = 18;
	public static final short BITWISE_AND = 19;
	public static final short EQUAL = 20;
	public static final short NOT_EQUAL = 21;
	public static final short IDENTITY = 22;
	public static final short NOT_IDENTITY = 23;
	public static final short LESS_THAN = 24;
	public static final short GREATER_THAN = 25;
	public static final short LESS_THAN_OR_EQUAL = 26;
	public static final short GREATER_THAN_OR_EQUAL = 27;
	public static final short INSTANCE_OF = 28;
	public static final short IN = 29;
	public static final short SHIFT_LEFT = 30;
	public static final short SHIFT_RIGHT = 31;
	public static final short ARITHMETIC_SHIFT_RIGHT = 32;
	public static final short ADD = 33;
	public static final short SUBTRACT = 34;
	public static final short MULTIPLY = 35;
	public static final short DIVIDE = 36;
	public static final short MOD = 37;
	public static final short EXPONENT = 38;
	public static final short NULLISH = 39;
	/**
	 * Prefix operator kinds 40 to 47; JSPreUnaryOperatorNode takes its type as a constructor
	 * argument rather than fixing one.
	 */
	public static final short NEGATIVE = 40;
	public static final short POSITIVE = 41;
	public static final short BITWISE_NOT = 42;
	public static final short LOGICAL_NOT = 43;
	public static final short VOID = 44;
	public static final short DELETE = 45;
	public static final short PRE_DECREMENT = 46;
	public static final short PRE_INCREMENT = 47;
	/**
	 * Set by JSGetPropertyNode after its superclass constructor, and tested for as the literal 48
	 * by callers, so this number must not change.
	 */
	public static final short GET_PROPERTY = 48;
	public static final short GET_ELEMENT = 49;
	public static final short INVOKE = 50;
	public static final short CONSTRUCT = 51;
	public static final short GROUP = 52;
	public static final short ARGUMENTS = 53;
	public static final short PARAMETERS = 54;
	public static final short AWAIT = 55;
	/**
	 * 56, 59 and 60 are likewise compared as bare numbers by callers.
	 */
	public static final short TYPEOF = 56;
	public static final short SPREAD = 57;
	public static final short ARROW_FUNCTION = 58;
	public static final short POST_DECREMENT = 59;
	public static final short POST_INCREMENT = 60;
	/**
	 * Leaf kinds 61 to 68, passed to JSPrimitiveNode by subclasses such as JSIdentifierNode,
	 * JSStringNode and JSRegexNode.
	 */
	public static final short IDENTIFIER = 61;
	public static final short THIS = 62;
	public static final short NULL = 63;
	public static final short TRUE = 64;
	public static final short FALSE = 65;
	public static final short NUMBER = 66;
	public static final short STRING = 67;
	public static final short REGEX = 68;
	public static final short ARRAY = 69;
	/**
	 * Callers also compare against a bare 70.
	 */
	public static final short FUNCTION = 70;
	public static final short OBJECT_LITERAL = 71;
	public static final short NAME_VALUE_PAIR = 72;
	/**
	 * JSMethodNode takes its type as an argument, so a method node is not tied to a single code
	 * such as METHOD.
	 */
	public static final short GETTER = 73;
	public static final short SETTER = 74;
	/**
	 * Statement kinds 75 to 97; JSStatementsNode, JSVarNode, JSIfNode, JSSwitchNode, JSTryNode and
	 * others each pass one of these.
	 */
	public static final short STATEMENTS = 75;
	public static final short VAR = 76;
	public static final short DECLARATION = 77;
	public static final short IF = 78;
	public static final short DO = 79;
	public static final short WHILE = 80;
	public static final short FOR = 81;
	public static final short FOR_IN = 82;
	public static final short FOR_OF = 83;
	public static final short CONTINUE = 84;
	public static final short BREAK = 85;
	public static final short RETURN = 86;
	public static final short WITH = 87;
	public static final short SWITCH = 88;
	public static final short CASE = 89;
	public static final short DEFAULT = 90;
	public static final short LABELLED = 91;
	public static final short THROW = 92;
	public static final short TRY = 93;
	public static final short CATCH = 94;
	public static final short FINALLY = 95;
	public static final short ERROR = 96;
	public static final short COMMA = 97;
	/**
	 * Class, module and remaining kinds 98 to 111; new kinds belong after SUPER so that existing
	 * numbers stay put.
	 */
	public static final short CLASS = 98;
	public static final short METHOD = 99;
	public static final short COMPUTED_PROPERTY = 100;
	public static final short IMPORT = 101;
	public static final short EXPORT = 102;
	public static final short FROM = 103;
	public static final short IMPORT_SPECIFIER = 104;
	public static final short EXPORT_SPECIFIER = 105;
	public static final short ELEMENTS = 106;
	public static final short COMMENT = 107;
	public static final short JSX = 108;
	public static final short YIELD = 109;
	public static final short DEBUGGER = 110;
	public static final short SUPER = 111;

	/**
	 * Private and empty, so the class serves only as a holder of constants.
	 */
	private JSNodeTypes()
	{
	}
}

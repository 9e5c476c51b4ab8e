/*
 * Supplies code-completion proposals and outline items for LESS and SCSS documents by asking an
 * external node connection to classify the caret position, then filling proposals from that
 * answer. computeCompletions sets the active range and options, then reaches getLocationType. That
 * method sends the document text (or only the active-range slice) with offset, line and column,
 * and receives a type string and an optional replace range. It then dispatches to inherited
 * proposal builders or to the local tables of at-directives, snippets and built-in functions. The
 * replace range is kept in _replaceRange and the chosen location in the locationType field, and
 * computeCompletions and getSnippetType read both afterwards, so those reads must follow
 * getLocationType within one request. Outline items come from a separate outline request whose
 * nested symbols are turned into offset-based items recursively.
 */
package com.prirovio.language.css;

import com.talralin.build.util.AssistHelper;
import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.css.contentassist.CSSIndexQueryHelper;
import com.talralin.editor.css.contentassist.Location;
import com.talralin.editor.css.contentassist.LocationType;
import com.talralin.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirovio.core.utils.StringUtil;
import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer;
import com.prirovio.language.Options;
import com.prirovio.language.Project;
import com.prirovio.language.TextDocument;
import com.prirovio.language.rpc.IMsgConnection;
import com.prirovio.language.rpc.ResponseMessageFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage;

/**
 * Specialises the CSS content processor for preprocessor dialects; the active dialect is read from
 * getDocument().getLocationType() and compared against "source.css.scss" and "source.css.less".
 */
@SuppressWarnings("restriction")
public class LessScssContentProcessor extends CSSContentProcessor {
	/**
	 * Holds the first lexeme of the most recent provider built by createLexemeProvider; it is
	 * overwritten on every call, so it reflects only the latest provider.
	 */
	private Lexeme<CSSTokenType> fFirstLexeme;
	
	/**
	 * SCSS at-directive entries, one JSON object literal per string with label, documentation and
	 * insertText keys. The keys are unquoted, which Gson's JsonParser accepts because it parses
	 * leniently. In insertText, $0 marks the final caret and ${1:screen} a first tab stop with
	 * default text. An empty documentation makes addAtDirectives show only the insert text as
	 * detail.
	 */
	private static String[] scssAtDirectives = {
			"{label: \"@extend\",  documentation: \"Inherits the styles of another selector.\", insertText: \"@extend $0\"}",
			"{label: \"@at-root\", documentation: \"Causes one or more rules to be emitted at the root of the document.\", insertText: \"@at-root $0\"}",
			"{label: \"@debug\", documentation: \"Prints the value of an expression to the standard error output stream. Useful for debugging complicated Sass files.\", insertText: \"@debug $0\"}",
			"{label: \"@warn\", documentation: \"Prints the value of an expression to the standard error output stream. Useful for libraries that need to warn users of deprecations or recovering from minor mixin usage mistakes. Warnings can be turned off with the `--quiet` command-line option or the `:quiet` Sass option.\", insertText: \"@warn \\\"$0\\\"\"}",
			"{label: \"@error\", documentation: \"Throws the value of an expression as a fatal error with stack trace. Useful for validating arguments to mixins and functions.\", insertText: \"@error \\\"$0\\\"\"}",
			"{label: \"@include\", documentation: \"Includes the styles defined by another mixin into the current rule.\", insertText: \"@include $0\"}",
			"{label: \"@import\",  documentation: \"\", insertText: \"@import $0\"}",
			"{label: \"@media\",  documentation: \"\", insertText: \"@media ${1:screen} {\n\t$0\n}\"}"
	};
	
	/**
	 * LESS counterpart of the directive list, used by addAtDirectives whenever the document type
	 * is not "source.css.scss"; it has the same keys and is parsed the same way.
	 */
	private static String[] lessAtDirectives = {
			"{label: \"@import\",  documentation: \"\", insertText: \"@import $0\"}",
			"{label: \"@plugin\",  documentation: \"\", insertText: \"@plugin $0\"}",
			"{label: \"@media\",  documentation: \"\", insertText: \"@media ${1:screen} {\n\t$0\n}\"}"
	};
	
	/**
	 * SCSS built-in function entries with func (the label, a full signature), desc and insertText.
	 * In the source, "\\\\$" becomes backslash plus dollar after Java and JSON unescaping, so the
	 * snippet inserts a literal $name argument label instead of a placeholder, while ${1:#000000}
	 * stays a tab stop with a default. An entry whose func, desc or insertText is missing or empty
	 * is skipped by addScssFunctionInfos.
	 */
	private static String[] scssFunctionInfos = {
			"{func: \"red($color)\", desc: \"Gets the red component of a color.\", insertText: \"red(\\\\$color: ${1:#000000})\"}",
			"{func: \"green($color)\", desc: \"Gets the green component of a color.\", insertText: \"green(\\\\$color: ${1:#000000})\"}",
			"{func: \"blue($color)\", desc: \"Gets the blue component of a color.\", insertText: \"blue(\\\\$color: ${1:#000000})\"}",
			"{func: \"mix($color, $color, [$weight])\", desc: \"Mixes two colors together.\", insertText: \"mix(\\\\$color: ${1:#000000}, \\\\$color: ${2:#000000}, \\\\$weight: ${3:0.5})\"}",
			"{func: \"hue($color)\", desc: \"Gets the hue component of a color.\", insertText: \"hue(\\\\$color: ${1:#000000})\"}",
			"{func: \"saturation($color)\", desc: \"Gets the saturation component of a color.\", insertText: \"saturation(\\\\$color: ${1:#000000})\"}",
			"{func: \"lightness($color)\", desc: \"Gets the lightness component of a color.\", insertText: \"lightness(\\\\$color: ${1:#000000})\"}",
			"{func: \"adjust-hue($color, $degrees)\", desc: \"Changes the hue of a color.\", insertText: \"adjust-hue(\\\\$color: ${1:#000000}, \\\\$degrees: ${2:0})\"}",
			"{func: \"lighten($color, $amount)\", desc: \"Makes a color lighter.\", insertText: \"lighten(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"darken($color, $amount)\", desc: \"Makes a color darker.\", insertText: \"darken(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"saturate($color, $amount)\", desc: \"Makes a color more saturated.\", insertText: \"saturate(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"desaturate($color, $amount)\", desc: \"Makes a color less saturated.\", insertText: \"desaturate(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"grayscale($color)\", desc: \"Converts a color to grayscale.\", insertText: \"grayscale(\\\\$color: ${1:#000000})\"}",
			"{func: \"complement($color)\", desc: \"Returns the complement of a color.\", insertText: \"complement(\\\\$color: ${1:#000000})\"}",
			"{func: \"invert($color)\", desc: \"Returns the inverse of a color.\", insertText: \"invert(\\\\$color: ${1:#000000})\"}",
			"{func: \"alpha($color)\", desc: \"Gets the opacity component of a color.\", insertText: \"alpha(\\\\$color: ${1:#000000})\"}",
			"{func: \"opacity($color)\", desc: \"Gets the alpha component (opacity) of a color.\", insertText: \"opacity(\\\\$color: ${1:#000000})\"}",
			"{func: \"rgba($color, $alpha)\", desc: \"Changes the alpha component for a color.\", insertText: \"rgba(\\\\$color: ${1:#000000}, \\\\$alpha: ${2:1.0})\"}",
			"{func: \"opacify($color, $amount)\", desc: \"Makes a color more opaque.\", insertText: \"opacify(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"fade-in($color, $amount)\", desc: \"Makes a color more opaque.\", insertText: \"fade-in(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"transparentize($color, $amount)\", desc: \"Makes a color more transparent.\", insertText: \"transparentize(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"fade-out($color, $amount)\", desc: \"Makes a color more transparent.\", insertText: \"fade-out(\\\\$color: ${1:#000000}, \\\\$amount: ${2:0})\"}",
			"{func: \"adjust-color($color, [$red], [$green], [$blue], [$hue], [$saturation], [$lightness], [$alpha])\", desc: \"Increases or decreases one or more components of a color.\", insertText: \"adjust-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$hue: ${5:0}, \\\\$saturation: ${6: 0%}, \\\\$lightness: ${7: 0%}, \\\\$alpha: ${8:1.0})\"}",
			"{func: \"scale-color($color, [$red], [$green], [$blue], [$saturation], [$lightness], [$alpha])\", desc: \"Fluidly scales one or more properties of a color.\", insertText: \"scale-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$saturation: ${5:0%}, \\\\$lightness: ${6:0%}, \\\\$alpha: ${7:1.0})\"}",
			"{func: \"change-color($color, [$red], [$green], [$blue], [$hue], [$saturation], [$lightness], [$alpha])\", desc: \"Changes one or more properties of a color.\", insertText: \"change-color(\\\\$color: ${1:#000000}, \\\\$red: ${2:1}, \\\\$green: ${3:2}, \\\\$blue: ${4:3}, \\\\$hue: ${5:0}, \\\\$saturation: ${6:0%}, \\\\$lightness: ${7:0%}, \\\\$alpha: ${8:1.0})\"}",
			"{func: \"ie-hex-str($color)\", desc: \"Converts a color into the format understood by IE filters.\", insertText: \"ie-hex-str(\\\\$color: ${1:#000000})\"}",
			"{func: \"selector-nest($selectors…)\", desc: \"Nests selector beneath one another like they would be nested in the stylesheet.\", insertText: \"selector-nest(\\\\$selectors: $1…)\"}",
			"{func: \"selector-append($selectors…)\", desc: \"Appends selectors to one another without spaces in between.\", insertText: \"selector-append(\\\\$selectors: $1…)\"}",
			"{func: \"selector-extend($selector, $extendee, $extender)\", desc: \"Extends $extendee with $extender within $selector.\", insertText: \"selector-extend(\\\\$selector: $1, \\\\$extendee: $2, \\\\$extender: $3)\"}",
			"{func: \"selector-replace($selector, $original, $replacement)\", desc: \"Replaces $original with $replacement within $selector.\", insertText: \"selector-replace(\\\\$selector: $1, \\\\$original: $2, \\\\$replacement: $3)\"}",
			"{func: \"selector-unify($selector1, $selector2)\", desc: \"Unifies two selectors to produce a selector that matches elements matched by both.\", insertText: \"selector-unify(\\\\$selector1: $1, \\\\$selector2: $2)\"}",
			"{func: \"is-superselector($super, $sub)\", desc: \"Returns whether $super matches all the elements $sub does, and possibly more.\", insertText: \"is-superselector(\\\\$super: $1, \\\\$sub: $2)\"}",
			"{func: \"simple-selectors($selector)\", desc: \"Returns the simple selectors that comprise a compound selector.\", insertText: \"simple-selectors(\\\\$selector: $1)\"}",
			"{func: \"selector-parse($selector)\", desc: \"Parses a selector into the format returned by &.\", insertText: \"selector-parse(\\\\$selector: $1)\"}",
			"{func: \"unquote($string)\", desc: \"Removes quotes from a string.\", insertText: \"unquote(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"quote($string)\", desc: \"Adds quotes to a string.\", insertText: \"quote(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"str-length($string)\", desc: \"Returns the number of characters in a string.\", insertText: \"str-length(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"str-insert($string, $insert, $index)\", desc: \"Inserts $insert into $string at $index.\", insertText: \"str-insert(\\\\$string: ${1:\\\"\\\"}, \\\\$insert: $2, \\\\$index: $3)\"}",
			"{func: \"str-index($string, $substring)\", desc: \"Returns the index of the first occurance of $substring in $string.\", insertText: \"str-index(\\\\$string: ${1:\\\"\\\"}, \\\\$substring: ${2: \\\"s\\\"})\"}",
			"{func: \"str-slice($string, $start-at, [$end-at])\", desc: \"Extracts a substring from $string.\", insertText: \"str-slice(\\\\$string: ${1:\\\"\\\"}, \\\\$start-at: $2, \\\\$end-at: $3)\"}",
			"{func: \"to-upper-case($string)\", desc: \"Converts a string to upper case.\", insertText: \"to-upper-case(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"to-lower-case($string)\", desc: \"Converts a string to lower case.\", insertText: \"to-lower-case(\\\\$string: ${1:\\\"\\\"})\"}",
			"{func: \"percentage($number)\", desc: \"Converts a unitless number to a percentage.\", type: \"percentage\", insertText: \"percentage(\\\\$number: ${1:0})\"}",
			"{func: \"round($number)\", desc: \"Rounds a number to the nearest whole number.\", insertText: \"round(\\\\$number: ${1:0})\"}",
			"{func: \"ceil($number)\", desc: \"Rounds a number up to the next whole number.\", insertText: \"ceil(\\\\$number: ${1:0})\"}",
			"{func: \"floor($number)\", desc: \"Rounds a number down to the previous whole number.\", insertText: \"floor(\\\\$number: ${1:0})\"}",
			"{func: \"abs($number)\", desc: \"Returns the absolute value of a number.\", insertText: \"abs(\\\\$number: ${1:0})\"}",
			"{func: \"min($numbers)\", desc: \"Finds the minimum of several numbers.\", insertText: \"min(\\\\$number: ${1:0})\"}",
			"{func: \"max($numbers)\", desc: \"Finds the maximum of several numbers.\", insertText: \"max(\\\\$number: ${1:0})\"}",
			"{func: \"random([$limit])\", desc: \"Returns a random number.\", insertText: \"random(\\\\$limit: ${1:1})\"}",
			"{func: \"length($list)\", desc: \"Returns the length of a list.\", insertText: \"length(\\\\$list: $1)\"}",
			"{func: \"nth($list, $n)\", desc: \"Returns a specific item in a list.\", insertText: \"nth(\\\\$list: $1, \\\\$n: $2)\"}",
			"{func: \"set-nth($list, $n, $value)\", desc: \"Replaces the nth item in a list.\", insertText: \"set-nth(\\\\$list: $1, \\\\$n: $2, \\\\$value: $3)\"}",
			"{func: \"join($list1, $list2, [$separator])\", desc: \"Joins together two lists into one.\", insertText: \"join(\\\\$list1: $1, \\\\$list2: $2, \\\\$separator: $3)\"}",
			"{func: \"append($list1, $val, [$separator])\", desc: \"Appends a single value onto the end of a list.\", insertText: \"append(\\\\$list1: $1, \\\\$val: $2, \\\\$separator: $3)\"}",
			"{func: \"zip($lists)\", desc: \"Combines several lists into a single multidimensional list.\", insertText: \"zip(\\\\$lists: $1)\"}",
			"{func: \"index($list, $value)\", desc: \"Returns the position of a value within a list.\", insertText: \"index(\\\\$list: $1, \\\\$value: $2)\"}",
			"{func: \"list-separator(#list)\", desc: \"Returns the separator of a list.\", insertText: \"list-separator(#list)\"}",
			"{func: \"map-get($map, $key)\", desc: \"Returns the value in a map associated with a given key.\", insertText: \"map-get(\\\\$map: $1, \\\\$key: $2)\"}",
			"{func: \"map-merge($map1, $map2)\", desc: \"Merges two maps together into a new map.\", insertText: \"map-merge(\\\\$map1: $1, \\\\$map2: $2)\"}",
			"{func: \"map-remove($map, $keys)\", desc: \"Returns a new map with keys removed.\", insertText: \"map-remove(\\\\$map: $1, \\\\$keys: $2)\"}",
			"{func: \"map-keys($map)\", desc: \"Returns a list of all keys in a map.\", insertText: \"map-keys(\\\\$map: $1)\"}",
			"{func: \"map-values($map)\", desc: \"Returns a list of all values in a map.\", insertText: \"map-values(\\\\$map: $1)\"}",
			"{func: \"map-has-key($map, $key)\", desc: \"Returns whether a map has a value associated with a given key.\", insertText: \"map-has-key(\\\\$map: $1, \\\\$key: $2)\"}",
			"{func: \"keywords($args)\", desc: \"Returns the keywords passed to a function that takes variable arguments.\", insertText: \"keywords(\\\\$args: $1)\"}",
			"{func: \"feature-exists($feature)\", desc: \"Returns whether a feature exists in the current Sass runtime.\", insertText: \"feature-exists(\\\\$feature: $1)\"}",
			"{func: \"variable-exists($name)\", desc: \"Returns whether a variable with the given name exists in the current scope.\", insertText: \"variable-exists(\\\\$name: $1)\"}",
			"{func: \"global-variable-exists($name)\", desc: \"Returns whether a variable with the given name exists in the global scope.\", insertText: \"global-variable-exists(\\\\$name: $1)\"}",
			"{func: \"function-exists($name)\", desc: \"Returns whether a function with the given name exists.\", insertText: \"function-exists(\\\\$name: $1)\"}",
			"{func: \"mixin-exists($name)\", desc: \"Returns whether a mixin with the given name exists.\", insertText: \"mixin-exists(\\\\$name: $1)\"}",
			"{func: \"inspect($value)\", desc: \"Returns the string representation of a value as it would be represented in Sass.\", insertText: \"inspect(\\\\$value: $1)\"}",
			"{func: \"type-of($value)\", desc: \"Returns the type of a value.\", insertText: \"type-of(\\\\$value: $1)\"}",
			"{func: \"unit($number)\", desc: \"Returns the unit(s) associated with a number.\", insertText: \"unit(\\\\$number: ${1:0})\"}",
			"{func: \"unitless($number)\", desc: \"Returns whether a number has units.\", insertText: \"unitless(\\\\$number: ${1:0})\"}",
			"{func: \"comparable($number1, $number2)\", desc: \"Returns whether two numbers can be added, subtracted, or compared.\", insertText: \"comparable(\\\\$number1: $1, \\\\$number2: $2)\"}",
			"{func: \"call($name, $args…)\", desc: \"Dynamically calls a Sass function.\", insertText: \"call(\\\\$name: $1, \\\\$args: $2…)\"}",
	};
	
	/**
	 * SCSS control-flow and mixin snippets, each with label, documentation and a multi-line
	 * insertText whose \n and \t become a newline and a tab in the inserted body. Unlike the
	 * tables above this is an instance field, built once per processor.
	 */
	private String[] scssSnippets = {
			"{label: \"@if\", documentation: \"Includes the body if the expression does not evaluate to `false` or `null`.\", insertText: \"@if ${1:expr} {\n\t$0\n}\"}",
			"{label: \"@for\", documentation: \"For loop that repeatedly outputs a set of styles for each `$var` in the `from/through` or `from/to` clause.\", insertText: \"@for ${1:var} from ${2:start} ${3:to/through} ${4:end} {\n\t$0\n}\"}",
			"{label: \"@each\", documentation: \"Each loop that sets `$var` to each item in the list or map, then outputs the styles it contains using that value of `$var`.\", insertText: \"@each ${1:var} in ${2:list} {\n\t$0\n}\"}",
			"{label: \"@while\", documentation: \"While loop that takes an expression and repeatedly outputs the nested styles until the statement evaluates to `false`.\", insertText: \"@while ${1:condition} {\n\t$0\n}\"}",
			"{label: \"@mixin\", documentation: \"Defines styles that can be re-used throughout the stylesheet with `@include`.\", insertText: \"@mixin ${1:name} {\n\t$0\n}\"}",
	};
	
	/**
	 * LESS built-in function entries keyed name, example and description; addLessFunctionInfos
	 * uses name as the label and example as the snippet to insert. The comment lines inside the
	 * initializer only group the entries.
	 */
	private String[] lessFunctionInfos = {
			//logic
			"{name: \"if\", example: \"if(${1:condition}, ${2:trueValue}, ${3:falseValue})\", description: \"returns one of two values depending on a condition.\"}",
			"{name: \"boolean\", example: \"boolean(${1:condition})\", description: \"store a boolean test for later evaluation in a guard or if().\"}",
			//list
			"{name: \"length\", example: \"length(${1:@list})\", description: \"returns the number of elements in a value list\"}",
			"{name: \"extract\", example: \"extract(${1:@list}, ${2:index})\", description: \"returns a value at the specified position in the list\"}",
			"{name: \"range\", example: \"range(${1:start}, ${2:end}, ${3:step})\", description: \"generate a list spanning a range of values\"}",
			"{name: \"each\", example: \"each(${1:@list}, ${2:ruleset})\", description: \"bind the evaluation of a ruleset to each member of a list.\"}",
			//String
			"{name: \"escape\", example: \"escape(${1:@string})\", description: \"URL encodes a string\"}",
			"{name: \"e\", example: \"e(${1:@string})\", description: \"escape string content\"}",
			"{name: \"replace\", example: \"replace(${1:@string}, ${2:@pattern}, ${3:@replacement}, ${4:@flags})\", description: \"string replace\"}",
			//Others
			"{name: \"unit\", example: \"unit(${1:@dimension}, ${2:''})\", description: \"remove or change the unit of a dimension\"}",
			"{name: \"color\", example: \"color(${1:@string})\", description: \"parses a string to a color\", type: \"color\"}",
			"{name: \"convert\", example: \"convert(${1:@value}, ${2:unit})\", description: \"converts numbers from one type into another\"}",
			"{name: \"data-uri\", example: \"data-uri(${1:mimetype}, ${2:url})\", description: \"inlines a resource and falls back to `url()`\", type: \"url\"}",
			//math
			"{name: \"abs\", description: \"absolute value of a number\", example: \"abs(${1:@number})\"}",
			"{name: \"acos\", description: \"arccosine - inverse of cosine function\", example: \"acos(${1:@number})\"}",
			"{name: \"asin\", description: \"arcsine - inverse of sine function\", example: \"asin(${1:@number})\"}",
			"{name: \"ceil\", example: \"ceil(${1:@number})\", description: \"rounds up to an integer\"}",
			"{name: \"cos\", description: \"cosine function\", example: \"cos(${1:@number})\"}",
			"{name: \"floor\", description: \"rounds down to an integer\", example: \"floor(${1:@number})\"}",
			"{name: \"percentage\", description: \"converts to a %, e.g. 0.5 > 50%\", example: \"percentage(${1:@number})\", type: \"percentage\"}",
			"{name: \"round\", description: \"rounds a number to a number of places\", example: \"round(${1:@number}, ${2:0})\"}",
			"{name: \"sqrt\", description: \"calculates square root of a number\", example: \"sqrt(${1:@number})\"}",
			"{name: \"sin\", description: \"sine function\", example: \"sin(${1:@number})\"}",
			"{name: \"tan\", description: \"tangent function\", example: \"tan(${1:number})\"}",
			"{name: \"atan\", description: \"arctangent - inverse of tangent function\", example: \"atan(${1:number})\"}",
			"{name: \"pi\", description: \"returns pi\", example: \"pi()\"}",
			"{name: \"pow\", description: \"first argument raised to the power of the second argument\", example: \"pow(${1:@base}, ${2:@exponent})\"}",
			"{name: \"mod\", description: \"first argument modulus second argument\", example: \"mod(${1:@number}, ${2:@number})\"}",
			//min max
			"{name: \"min\", description: \"returns the lowest of one or more values\", example: \"min(${1:@x}, ${2:@y})\"}",
			"{name: \"max\", description: \"returns the lowest of one or more values\", example: \"max(${1:@x}, ${2:@y})\"}",
			
	};
	
	/**
	 * Returns false unconditionally; the location used for completion comes from the server reply
	 * handled in getLocationType.
	 */
	@Override
	public boolean isNeedComputeLocationType() {
		return false;
	}
	
	/**
	 * Entry point for one completion request. The query helper and options are set before
	 * proposals are computed. _replaceRange and locationType are set by getLocationType as side
	 * effects, so they are read only afterwards to fill option.prefix and register the snippet
	 * type.
	 */
	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		AssistHelper.checkState();
		_queryHelper = CSSIndexQueryHelper.createIndexHelper(getProject(),
				getDocument());
		setOptions(option);
		List<ICompletionProposal> result = new ArrayList<>();
		int offset = option.offset;
		char activationChar = option.activeChar;
		autoActivated = option.autoActivated;
		// The end offset is range_start + range_length - 1, so range_start 100 with range_length
		// 50 gives Range(100, 149). From here on _activeRange is non-null, so getLocationType
		// works on that slice rather than on the whole document.
		_activeRange = new Range(option.range_start,
			option.range_start + option.range_length - 1);
		// Passes a null lexeme provider; the four-argument override below creates one from the
		// JFace document when it receives null.
		result.addAll(doComputeCompletionProposalsWithLexeme(offset, activationChar, null));
	
		ICompletionProposal[] proposals = result.toArray(new ICompletionProposal[result.size()]);
		// The prefix is the text already typed between the replace start and the caret: with the
		// range starting at 120 and the caret at 124 it is the four characters 120 to 123.
		// _replaceRange is a field and is not cleared here, so a value set by an earlier request
		// can also apply.
		if (_replaceRange != null) {
			int startOffset = _replaceRange.getStartingOffset();
			option.prefix = getDocument().get(startOffset, offset - startOffset);
		}
		// Registers the snippet category that getSnippetType derives from the locationType chosen
		// during this request; a null category is passed on as is.
		getDocument().addLocationType(getSnippetType()); 
		
		return proposals;
	}
	
	/**
	 * Maps the last chosen location to a snippet category: outside a rule gives "CSS_OUTRULE",
	 * inside a property defers to the document's own location type, inside a value gives "none",
	 * and every other case, including no location yet, gives null.
	 */
	@Override
	public String getSnippetType() {
		if(locationType == null) {
			return null;
		}
		
		switch(locationType) {
		case OUTSIDE_RULE:
			return "CSS_OUTRULE";
		case OUTSIDE_ATTRIBUTE:
		case OUTSIDE_ATTRIBUTE_VALUE:
			return null;
		case INSIDE_PROPERTY:
			return getDocument().getLocationType();
		case INSIDE_VALUE:
			return "none";
		default:
			return null;
		}
	}
	
	@Override
	public List<ICompletionProposal> doComputeCompletionProposalsWithLexeme(int offset, char activationChar,
			ILexemeProvider<CSSTokenType> lexemeProvider, IParseNode bodyNode){
		AssistHelper.checkState();		
		if (lexemeProvider == null) {
			lexemeProvider = createLexemeProvider(getJFaceDocument(), offset);
		}
		return getLocationType(offset, lexemeProvider, activationChar);
	}
	
	/**
	 * Classifies the caret with a blocking request to the node connection and returns the
	 * proposals for that class; with no connection it returns an empty list and leaves
	 * locationType untouched. offset arrives in whole-document coordinates and is kept as
	 * oriOffset for every local proposal builder, while the server sees offsets relative to the
	 * active-range slice.
	 */
	public List<ICompletionProposal> getLocationType(int offset, ILexemeProvider<CSSTokenType> lexemeProvider, char activationChar) {
		List<ICompletionProposal> proposals = new ArrayList<>();
		IMsgConnection conn = LanguageServer.getNodeConnection();
		if (conn != null) {
			// oriLine is the caret's line in the full document and anchors the replace range; it
			// stays 0 when no active range is set.
			int oriLine = 0;
			if (_activeRange != null){
				try {
					IDocument jfaceDoc = getJFaceDocument();
					oriLine = jfaceDoc.getLineOfOffset(offset);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
			
			Map<String, String> params = new HashMap<>();
			Project project = getProject();
			// For projects with the nature checked here, a stylesheet at the project root is read
			// when it exists, and its path and text are added to the request parameters.
			if (project != null && project.hasNature("UniApp_Vue")) {
				String uniScssPath = project.getLocation() + "/uni.scss";
				File uniScssFile = new File(uniScssPath);
				if (uniScssFile.exists()) {
					TextDocument uniScssDoc = new TextDocument(uniScssFile);
					String uniScssContents = uniScssDoc.get();
					params.put("uniScssPath", uniScssPath);
					params.put("uniScssContents", uniScssContents);
				}
			}

			int oriOffset = offset;
			// When an active range exists only that slice is sent and the offset is shifted into
			// it: a range starting at 200 with the caret at 230 sends offset 30. Without one the
			// whole document and the original offset are used.
			TextDocument doc = _activeRange != null ? new TextDocument(fDocument.get(_activeRange.getStartingOffset(),
				_activeRange.getLength())) : fDocument;
			offset = _activeRange != null ? offset - _activeRange.getStartingOffset() : offset;
			String contents = doc.get();
			
			// scope tells the server which dialect is edited; line and character are computed on
			// the same text as contents, so they are relative to the slice.
			params.put("scope", getDocument().getLocationType());
			params.put("offset", String.valueOf(offset));
			params.put("contents", contents);
			params.put("uri", getDocument().getURI().getPath());
			try {
				IDocument jfaceDoc = doc.asJFaceDocument();
				int curLine = jfaceDoc.getLineOfOffset(offset);
				params.put("line", String.valueOf(curLine));
				int linestart = jfaceDoc.getLineOffset(curLine);
				int curLineOffset = offset - linestart;
				params.put("character", String.valueOf(curLineOffset));
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		    // respFuture.get() waits for the reply, so this method blocks its caller until the
		    // server answers.
		    ResponseMessageFuture respFuture = conn.request("textDocument/getLocationType", params);
			ResponseMessage resp = respFuture.get();
			JsonParser parser = new JsonParser();
			// The result is turned back into text and parsed as a JSON object; the keys read from
			// it are replaceRange, type and variables.
			JsonObject object = parser.parse(resp.getResult().toString()).getAsJsonObject();
			// range keeps a null start and end when no replaceRange comes back, and
			// getReplaceOffset then yields -1.
			org.eclipse.lsp4j.Range range = new org.eclipse.lsp4j.Range();
			if (object.has("replaceRange")) {
				JsonObject replaceRange = object.get("replaceRange").getAsJsonObject();
				JsonObject replaceStart = replaceRange.get("start").getAsJsonObject();
				JsonObject replaceEnd = replaceRange.get("end").getAsJsonObject();
				int startLine = replaceStart.get("line").getAsInt();
				int startCharacter = replaceStart.get("character").getAsInt();
				int endLine = replaceEnd.get("line").getAsInt();
				int endCharacter = replaceEnd.get("character").getAsInt();
				// The server's lines are relative to the slice, so the start is placed on oriLine,
				// the caret's line in the full document, and the end keeps the same line distance;
				// columns are copied unchanged.
				range.setStart(new Position(oriLine, startCharacter));
				range.setEnd(new Position(oriLine + (endLine - startLine), endCharacter));
				int oriLineStart = 0;
				int oriLineEnd = 0;
				try {
					oriLineStart = getDocument().asJFaceDocument().getLineOffset(oriLine);
					oriLineEnd = getDocument().asJFaceDocument().getLineOffset(oriLine + (endLine - startLine));
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
				// _replaceRange gets an inclusive end in full-document offsets: with line offset
				// 500, startCharacter 4 and endCharacter 9 on one line it becomes Range(504, 508),
				// length 5.
				_replaceRange = new Range(oriLineStart + startCharacter, oriLineEnd + endCharacter - 1);
			}
			
			// Computed once for the variable and !default proposals; the table builders derive
			// their own from the same range.
			int replaceOffset = getReplaceOffset(range);
			// Each recognised type adds proposals and records locationType for getSnippetType; an
			// unrecognised type adds nothing and leaves locationType as it was.
			if (object.has("type")) {
				String type = object.get("type").getAsString();

				if ("ID".equals(type)) {
					addIDs(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
					
				} else if ("CLASS".equals(type)) {
					addClasses(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;

				} else if ("COLON".equals(type)) {
					addPseudoClassProposals(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;

				} else if ("IN_IMPORT_RULE".equals(type)) {
					addImportCSSFiles(proposals, oriOffset);
				} else if ("IN_MEDIA_RULE".equals(type)) {
					addMediaKeyWords(proposals, oriOffset);
				} else if ("INSIDE_PROPERTY".equals(type)) {
					// Property snippets are offered only when completing over the whole document,
					// not inside an active range.
					showSnippetProposals = _activeRange == null;
					
					Location location = getInsideLocationType(lexemeProvider, oriOffset);
					this.addAllPropertyProposals(location, proposals, lexemeProvider, oriOffset, activationChar, true);
					// In SCSS, directives and control-flow snippets are offered alongside
					// properties; the snippets receive the length of the current replace range.
					if (getDocument().getLocationType().equals("source.css.scss")) {
						addAtDirectives(proposals, oriOffset, range);
						addScssSnippets(proposals, oriOffset,range, _replaceRange.getLength());
					}
					addAllElementProposals(proposals, oriOffset);
					locationType = LocationType.INSIDE_PROPERTY;
				} else if ("INSIDE_VALUE".equals(type)) {
					// Takes the lexeme just before the caret and, if none is found there, the one
					// a further position back.
					_currentLexeme = lexemeProvider.getLexemeFromOffset(oriOffset - 1);
					if (_currentLexeme == null) {
						_currentLexeme = lexemeProvider.getLexemeFromOffset(oriOffset - 2);
					}
					// Typing '&' itself, or a caret right after an '&' lexeme, ends here with no
					// proposals but with locationType set to INSIDE_VALUE.
					if ('&' == activationChar || (_currentLexeme != null && "&".equals(_currentLexeme.getText()))) {
						locationType = LocationType.INSIDE_VALUE;
						return proposals;
					}
					Lexeme<CSSTokenType> prevLexeme = null;
					if (_currentLexeme != null) {
						prevLexeme = lexemeProvider.getPreviousLexeme(_currentLexeme.getStartingOffset());
					}
					Lexeme<CSSTokenType> prevPrevLexeme = null;
					if (prevLexeme != null) {
						prevPrevLexeme = lexemeProvider.getPreviousLexeme(prevLexeme.getStartingOffset());
					}
					//handle parent selection
					char parentSelectionChar = '\0';
					// Parent-selector completion starts when '&' is followed by ':', '+', '>' or
					// '.': either the current lexeme is that operator right after '&' (caret at
					// "&.|"), or the previous lexeme is, and the current one is a partly typed
					// name (caret at "&.fo|"). prevLexeme is only non-null when _currentLexeme is,
					// so the reads of _currentLexeme here never see null.
					boolean isTrigger = prevLexeme != null && (":".equals(_currentLexeme.getText()) || "+".equals(_currentLexeme.getText()) || ">".equals(_currentLexeme.getText()) || ".".equals(_currentLexeme.getText())) && "&".equals(prevLexeme.getText());
					if (isTrigger) {
						parentSelectionChar = _currentLexeme.getText().charAt(0);
					} else {
						isTrigger = prevLexeme != null && prevPrevLexeme != null && (":".equals(prevLexeme.getText()) || "+".equals(prevLexeme.getText()) || ">".equals(prevLexeme.getText()) || ".".equals(prevLexeme.getText())) && "&".equals(prevPrevLexeme.getText());
						if (isTrigger) {
							parentSelectionChar = prevLexeme.getText().charAt(0);
						}
					}
					if (isTrigger) {
						handleParentSelection(proposals, parentSelectionChar, oriOffset);
					} else {
						// Variable names from the reply become plain proposals sharing the replace
						// offset; any for which addProposal returns null are dropped.
						if (object.has("variables")) {
							JsonArray array = object.get("variables").getAsJsonArray();
							for (int i = 0; i < array.size(); i++) {
								String label = array.get(i).getAsString();
								Completion proposal = addProposal(Completion.Type.DEFALUT,label, label, label, "", null, oriOffset, 0, 0, false);
								if (proposal != null) {
									proposal.replaceOffset = replaceOffset;
									proposals.add(proposal);
								}
							}
						}
						
						// Dialect tables are added by document type: SCSS gets functions,
						// directives and snippets, LESS only functions.
						if (getDocument().getLocationType().equals("source.css.scss")) {
							this.addScssFunctionInfos(proposals, oriOffset, range);
							this.addAtDirectives(proposals, oriOffset, range);
							this.addScssSnippets(proposals, oriOffset, range, _replaceRange.getLength());
						} 
						if (getDocument().getLocationType().equals("source.css.less")) {
							this.addLessFunctionInfos(proposals, oriOffset, range);
						}
						// Property values are gathered in a set first, so proposals that compare
						// equal are added once, after the dialect entries.
						Set<ICompletionProposal> set = new HashSet<>();
						
						Location location = getInsideLocationType(lexemeProvider, oriOffset);
						this.addPropertyValues(location, set, lexemeProvider, oriOffset, activationChar);
							proposals.addAll(set);
					}
					
					locationType = LocationType.INSIDE_VALUE;
				} else if ("DEFAULT".equals(type)) {
					// The !default flag is the only proposal for this type, with a fixed
					// explanatory detail text.
					Completion proposal = Completion.create(Completion.Type.DEFALUT,
							"!default", "!default",null);
					if (proposal != null) {
						proposal.detail = "!default<br>如果分配给变量的值后面添加了!default标志 ，这意味着该变量如果已经赋值，那么它不会被重新赋值，但是，如果它尚未赋值，那么它会被赋予新的给定值。";
						proposal.replaceOffset = replaceOffset;
						proposals.add(proposal);
					}
					locationType = LocationType.INSIDE_VALUE;
				} else if ("OUTSIDE_ATTRIBUTE".equals(type)) {
					addOutsideRuleProposals(proposals, lexemeProvider, oriOffset);
					locationType = LocationType.OUTSIDE_ATTRIBUTE;
				} else if ("ALLELEMENT".equals(type)) {
					addAllElementProposals(proposals, oriOffset);
					locationType = LocationType.OUTSIDE_RULE;
				} else if ("VARIABLE".equals(type)) {
					// This local locationType holds the document's dialect string and shadows the
					// field, which is why the field is assigned through this below.
					String locationType = getDocument().getLocationType();
					// In LESS both variables and at-rules start with '@', so directives are
					// offered only when '@' triggered completion in a LESS document.
					if ('@' == activationChar && locationType.equals("source.css.less")) {
						addAtDirectives(proposals, oriOffset, range);
					}
					this.locationType = LocationType.INSIDE_VALUE;
				} else if ("VARIABLEDECLARATION".equals(type)) {
					String locationType = getDocument().getLocationType();
					// Any document type other than LESS gets the SCSS function table.
					if (locationType.equals("source.css.less")) {
						addLessFunctionInfos(proposals, oriOffset, range);
					} else {
						addScssFunctionInfos(proposals, oriOffset, range);
					}
					this.locationType = LocationType.INSIDE_VALUE;
				}else if ("ATDIRECTIVE".equals(type)) {
					// Directives come from the dialect's own list, but the snippets added next are
					// always the SCSS ones.
					addAtDirectives(proposals, oriOffset, range);
					addScssSnippets(proposals, oriOffset, range, _replaceRange.getLength());
					locationType = LocationType.INSIDE_VALUE;
				} else if ("NONE".equals(type)) {
					// Only records the location, so getSnippetType then returns "none".
					locationType = LocationType.INSIDE_VALUE;
				} 
			}
		}
		return proposals;
	}
	
	/**
	 * Completes after '&' plus an operator: '.', '>' and '+' lead to class names and element
	 * names, ':' to pseudo-classes, and any other character adds nothing and leaves locationType
	 * alone. Both branches mark the location OUTSIDE_RULE, since what follows is a selector.
	 */
	private void handleParentSelection(List<ICompletionProposal> result, char activationChar, int offset) {
		// class
		if ('.' == activationChar || '>' == activationChar || '+' == activationChar) {
			addClasses(result, offset);
			addAllElementProposals(result, offset);

			locationType = LocationType.OUTSIDE_RULE;
		} else if (':' == activationChar) {
			addPseudoClassProposals(result, offset);

			locationType = LocationType.OUTSIDE_RULE;
		}
	}
	
	private int getReplaceOffset(org.eclipse.lsp4j.Range replaceRange) {
		IDocument jfaceDoc = getJFaceDocument();
		int replaceOffset = -1;
		if (replaceRange.getStart() == null) {
			return replaceOffset;
		}
		try {
			int lineStart = jfaceDoc.getLineOffset(replaceRange.getStart().getLine());
			replaceOffset = lineStart + replaceRange.getStart().getCharacter();
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return replaceOffset;
	}
	
	private void addAtDirectives(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = getReplaceOffset(replaceRange);
		String[] atDirectives = new String[0];
		atDirectives = (getDocument().getLocationType().equals("source.css.scss")) ? scssAtDirectives : lessAtDirectives;
		for (String directives: atDirectives) {
			JsonObject objectDirectives = parser.parse(directives).getAsJsonObject();
			// Entries lacking a label or insert text are skipped.
			String keyword = objectDirectives.has("label") ? objectDirectives.get("label").getAsString() : "";
			String insertText = objectDirectives.has("insertText")? objectDirectives.get("insertText").getAsString() : "";
			if (StringUtil.isNotEmpty(keyword) && StringUtil.isNotEmpty(insertText)) {
				Completion proposal = Completion.create(Completion.Type.KEYWORD, keyword, insertText, null);
				String document = objectDirectives.has("documentation") ? objectDirectives.get("documentation").getAsString() : "";
				proposal.detail = document.equals("") ? insertText : document + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = 2;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}
	
	/**
	 * Adds each SCSS built-in function as a FUNCTION proposal labelled with its full signature,
	 * such as "red($color)". It inserts the snippet text and shows description and snippet joined
	 * by "<br/>" as detail.
	 */
	private void addScssFunctionInfos(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = getReplaceOffset(replaceRange);
		for (String func: scssFunctionInfos) {
			JsonObject object = parser.parse(func).getAsJsonObject();
			String funcName = object.has("func") ? object.get("func").getAsString() : "";
			String desc = object.has("desc") ? object.get("desc").getAsString() : "";
			String insertText = object.has("insertText") ? object.get("insertText").getAsString() : "";
			if (StringUtil.isNotEmpty(funcName) && StringUtil.isNotEmpty(desc) && StringUtil.isNotEmpty(insertText)){
				Completion proposal = Completion.create(Completion.Type.FUNCTION, funcName, insertText, null);
				proposal.detail = desc + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = 2;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}
	
	/**
	 * Same pattern for LESS, but the label is the bare function name, such as "round", and the
	 * example string is what gets inserted.
	 */
	private void addLessFunctionInfos(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange) {
		JsonParser parser = new JsonParser();
		int replaceOffset = getReplaceOffset(replaceRange);
		for (String func: lessFunctionInfos) {
			JsonObject object = parser.parse(func).getAsJsonObject();
			String funcName = object.has("name") ? object.get("name").getAsString() : "";
			String desc = object.has("description") ? object.get("description").getAsString() : "";
			String example = object.has("example") ? object.get("example").getAsString() : "";
			if (StringUtil.isNotEmpty(funcName) && StringUtil.isNotEmpty(desc) && StringUtil.isNotEmpty(example)) {
				Completion proposal = Completion.create(Completion.Type.FUNCTION, funcName, example, null);
				proposal.detail = desc + "<br/>" + example;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = 2;
				if (proposal != null) {
					result.add(proposal);
				}
			}
		}
	}
	
	/**
	 * Adds the SCSS control-flow and mixin snippets as SNIPPET proposals sharing one replace
	 * offset; an entry with empty label, documentation or insert text is skipped.
	 */
	private void addScssSnippets(List<ICompletionProposal> result, int offset, org.eclipse.lsp4j.Range replaceRange, int replaceLength) {
		JsonParser parser = new JsonParser();
		int replaceOffset = getReplaceOffset(replaceRange);
		for (String snippet: scssSnippets) {
			JsonObject object = parser.parse(snippet).getAsJsonObject();
			String label = object.has("label") ? object.get("label").getAsString(): "";
			String documentation = object.has("documentation") ? object.get("documentation").getAsString() : "";
			String insertText = object.has("insertText") ? object.get("insertText").getAsString() : "";
			if (StringUtil.isNotEmpty(label) && StringUtil.isNotEmpty(documentation) && StringUtil.isNotEmpty(insertText)) {
				Completion proposal = Completion.create(Completion.Type.SNIPPET, label, insertText, null);
				proposal.detail = documentation + "<br/>" + insertText;
				proposal.replaceOffset = replaceOffset;
				proposal.replaceStringFormat = 2;
				result.add(proposal);
			}
		}
	}
	
	/**
	 * Maps an LSP symbol kind to an outline item type: Class to CLASS, Method and Function to
	 * FUNCTION, and everything else, null included, to ATTRIBUTE.
	 */
	private Completion.Type getType(SymbolKind kind) {
		if (kind == null)
			return Completion.Type.ATTRIBUTE;
		switch (kind) {
		case Class:
			return Completion.Type.CLASS;
		case Method:
		case Function:
			return Completion.Type.FUNCTION;
		default:
			return Completion.Type.ATTRIBUTE;
			
		}
	}
	
	/**
	 * Maps an LSP completion item kind to a proposal type: methods, functions and constructors
	 * become FUNCTION, keywords and operators KEYWORD, and Snippet, Color, File and Folder keep
	 * their own types; any other kind, or null, becomes ATTRIBUTE.
	 */
	private Completion.Type toCompletionType(CompletionItemKind kind) {
        if (kind == null)
            return Completion.Type.ATTRIBUTE;
        switch (kind) {
            case Method:
                return Completion.Type.FUNCTION;
            case Function:
                return Completion.Type.FUNCTION;
            case Constructor:
                return Completion.Type.FUNCTION;
            case Keyword:
                return Completion.Type.KEYWORD;
            case Snippet:
                return Completion.Type.SNIPPET;
            case Color:
            	return Completion.Type.COLOR;
            case File:
            	return Completion.Type.FILE;
            case Folder:
	            return Completion.Type.FOLDER;
            case Operator:
            	return Completion.Type.KEYWORD;
            default:
                return Completion.Type.ATTRIBUTE;
        }
	}
	
	/**
	 * Scans the active range when one is set, or else the whole document as Range(0, length - 1),
	 * so an empty document gives Range(0, -1). The scanner subclass replaces the variable-word
	 * rule with a case-insensitive WordRule built on an identifier detector given the '&' prefix,
	 * whose matches become CLASS tokens.
	 */
	@Override
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document, int offset) {
		IRange range = (_activeRange != null) ? _activeRange : new Range(0, document.getLength() - 1);
		ILexemeProvider<CSSTokenType> result = new CSSLexemeProvider(document, range, new CSSTokenScanner(){
			@Override
			protected IRule createVarWordsRule()
			{
				WordRule varRule = new WordRule(new IdentifierWithPrefixDetector('&'), createToken(CSSTokenType.CLASS), true);
				return varRule;
			}
		});
		// calculate first lexeme and store it in a field
		if (result != null) {
			// Overwrites fFirstLexeme on every call.
			fFirstLexeme = result.getFirstLexeme();
		}
		return result;
	}

	/**
	 * Builds outline items from a blocking "textDocument/outline" request. params must hold
	 * contents, the text the server outlined, and startOffset, that text's position in the full
	 * document. Server line and column pairs are turned into offsets within contents and then
	 * shifted by startOffset. Each top-level symbol becomes one item, and pre_order attaches its
	 * descendants.
	 */
	public List<LanguageServer.OutlineItem> getOutLineItems(Map<String, String> params) {
		IMsgConnection conn = LanguageServer.getNodeConnection();
		ResponseMessageFuture respFuture = conn.request("textDocument/outline", params);
		ResponseMessage resp = respFuture.get();
		List<LanguageServer.OutlineItem> outlineItems = new ArrayList<LanguageServer.OutlineItem>();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(resp.getResult().toString()).getAsJsonArray();
		// Lines are resolved against the same text the server saw, not against the full document.
		IDocument jfaceDoc = new Document(params.get("contents"));
		for (int i = 0; i < array.size(); i ++ ) {
			JsonObject object = (JsonObject)array.get(i);
			LessScssOutLine outline = gson.fromJson(object.toString(), LessScssOutLine.class);
			LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
			try {
				int startOffset = Integer.parseInt(params.get("startOffset"));
				item.name = outline.name;
				// LSP symbol kinds start at 1 while the enum array starts at 0, so kind 5 reads
				// values()[4], which is Class, and becomes CLASS.
				item.type = getType(SymbolKind.values()[outline.kind - 1]);
				// range covers the whole symbol and gives startoffset and endoffset;
				// selectionRange covers the name and gives range_start and range_end. With line
				// offset 40, character 2 and startOffset 1000 the offset is 1042.
				item.startoffset = jfaceDoc.getLineOffset(outline.range.start.line) + outline.range.start.character + startOffset;
				item.endoffset = jfaceDoc.getLineOffset(outline.range.end.line) + outline.range.end.character + startOffset;
				item.range_start = jfaceDoc.getLineOffset(outline.selectionRange.start.line) + outline.selectionRange.start.character + startOffset;
				item.range_end = jfaceDoc.getLineOffset(outline.selectionRange.end.line) + outline.selectionRange.end.character + startOffset;
				pre_order(outline, item, jfaceDoc, startOffset);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			// The item is added even when an offset lookup fails, keeping whatever fields were set
			// before the exception.
			outlineItems.add(item);
		}
		return outlineItems;
	}
	
	/**
	 * Walks the symbol tree depth-first, attaching each child item to its parent's item before
	 * descending into that child, so items keep the server's nesting and order. children must be
	 * non-null; an empty list ends the recursion. Offsets are computed as in getOutLineItems.
	 */
	public void pre_order(LessScssOutLine ancestorOutLine, LanguageServer.OutlineItem ancestorItem, IDocument jfaceDoc, int startOffset) {
		if (ancestorOutLine.children.size() == 0) {
			return;
		}
		for (int i = 0; i < ancestorOutLine.children.size(); i ++ ) {
			LessScssOutLine outline = ancestorOutLine.children.get(i);
			LanguageServer.OutlineItem item = new LanguageServer.OutlineItem();
			try {
				item.name = outline.name;
				item.type = getType(SymbolKind.values()[outline.kind - 1]);
				item.startoffset = jfaceDoc.getLineOffset(outline.range.start.line) + outline.range.start.character + startOffset;
				item.endoffset = jfaceDoc.getLineOffset(outline.range.end.line) + outline.range.end.character + startOffset;
				item.range_start = jfaceDoc.getLineOffset(outline.selectionRange.start.line) + outline.selectionRange.start.character + startOffset;
				item.range_end = jfaceDoc.getLineOffset(outline.selectionRange.end.line) + outline.selectionRange.end.character + startOffset;
				// A child whose offsets fail to resolve is not attached, though its own children
				// are still visited and attached to it.
				ancestorItem.addChild(item);
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
			pre_order(outline, item, jfaceDoc, startOffset);
		}
	}
}

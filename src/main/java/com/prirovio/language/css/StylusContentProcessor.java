/*
 * Supplies content assist for Stylus, an indentation-based CSS dialect, by overriding parts of the
 * CSS content processor. createLexemeProvider builds a lexer that treats '$'-prefixed words as
 * identifiers and records the document's first lexeme. getLocationTypeByLexeme then classifies the
 * cursor from that lexeme, from the lexeme under the cursor and from the indentation of the
 * current and previous lines, storing the current lexeme, replace range and line's first lexeme in
 * fields. getInsideLocationType, getPropertyName and overridePostfix read that stored state, so
 * they depend on the location step having run first for the same offset. A fixed table of built-in
 * functions and a scan for assignments and line-leading function definitions supply the names
 * offered as proposals.
 */
package com.prirovio.language.css;

import com.talralin.editor.common.contentassist.ILexemeProvider;
import com.talralin.editor.css.contentassist.Location;
import com.talralin.editor.css.contentassist.LocationType;
import com.talralin.editor.css.contentassist.model.ValueElement;
import com.talralin.editor.css.internal.text.rules.IdentifierWithPrefixDetector;
import com.talralin.editor.css.parsing.CSSTokenScanner;
import com.talralin.editor.css.parsing.lexer.CSSLexemeProvider;
import com.talralin.editor.css.parsing.lexer.CSSTokenType;
import com.talralin.parsing.ast.IParseNode;
import com.talralin.parsing.lexer.IRange;
import com.talralin.parsing.lexer.Lexeme;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Completion;
import com.prirovio.language.Options;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.graphics.Point;

public class StylusContentProcessor extends CSSContentProcessor {
	
	/**
	 * First lexeme of the whole document, captured each time a lexeme provider is created; while
	 * it is null, getLocationTypeByLexeme reports OUTSIDE_RULE without inspecting anything else.
	 */
	private Lexeme<CSSTokenType> fFirstLexeme;
	/**
	 * First lexeme at or after the start of the cursor's line, set by getLocationTypeByLexeme only
	 * when it reaches the indentation check; the early returns there leave the value from an
	 * earlier call in place.
	 */
	private Lexeme<CSSTokenType> fLineFirstLexeme;
	
	@Override
	public ICompletionProposal[] computeCompletions(Options option) {
		// A null result from the superclass is passed through as null, so callers see the
		// superclass result unchanged.
		ICompletionProposal[] result = super.computeCompletions(option);
		if (result != null) {
			return result;
		}
		return null;
	}

	@Override
	protected Completion addProposal(Completion.Type type, String displayName,
			String replaceString, String description, String fileLocation,
			Point selectPoint, int offset, int relativeCursorPosition,
			int linkedCursorPosition, boolean isApplyNeedReContentAssist) {
		// The caller's relativeCursorPosition is dropped and 0 is passed in its place, so every
		// proposal built through this path gets a relative cursor position of 0.
		return super.addProposal(type, displayName, replaceString, description, fileLocation, selectPoint, 
				offset, 0, linkedCursorPosition, isApplyNeedReContentAssist);
	}

	/**
	 * Each row is {signature shown to the user, description, map key}; getBuiltinFns uses the
	 * third entry as the key and keeps only rows with exactly three entries.
	 */
	private String[][]	builtIns	= {
			{ "red(color[, value])",
					"Return the red component of the given color, or set the red component to the optional second value argument.",
					"red()" },
			{
					"green(color[, value])",
					"Return the green component of the given color, or set the green component to the optional second value argument.",
					"green()" },
			{
					"blue(color[, value])",
					"Return the blue component of the given color, or set the blue component to the optional second value argument.",
					"blue()" },
			{
					"alpha(color[, value])",
					"Return the alpha component of the given color, or set the alpha component to the optional second value argument.",
					"alpha()" },
			{ "dark(color)",
					"Check if color is dark:",
					"dark()" },
			{ "light(color)",
					"Check if color is light:",
					"light()" },
			{ "hue(color[, value])",
					"Return the hue of the given color, or set the hue component to the optional second value argument.",
					"hue()" },
			{
					"saturation(color[, value])",
					"Return the saturation of the given color, or set the saturation component to the optional second value argument.",
					"saturation()" },
			{
					"lightness(color[, value])",
					"Return the lightness of the given color, or set the lightness component to the optional second value argument.",
					"lightness()" },
			{ "push(expr, args…)", "Push the given args to expr.", "push()" },
			{ "pop(expr)", "Pop a value from expr.", "pop()" },
			{ "shift(expr)", "Shift an element from expr.", "shift()" },
			{ "unshift(expr, args…)", "Unshift the given args to expr.",
					"unshift()" },
			{ "index(list, value)",
					"Returns the index (zero-based) of a value within a list.",
					"index()" },
			{ "keys(pairs)", "Return keys in the given pairs:", "keys()" },
			{ "values(pairs)", "Return values in the given pairs:", "values()" },
			{ "list-separator(list)", "Return the separator of the given list.",
					"list-separator()" },
			{ "typeof(node)", "Return type of node as a string.", "typeof()" },
			{
					"unit(unit[, type])",
					"Return a string for the type of unit or an empty string, or assign the given type without unit conversion.",
					"unit()" },
			{ "percentage(num)", "Convert a num to a percentage.",
					"percentage()" },
			{ "abs(unit)", "  abs(-5px)\n  // => 5px\n\n  abs(5px)\n  // => 5px\n",
					"abs()" },
			{ "ceil(unit)", "  ceil(5.5in)\n  // => 6in\n", "ceil()" },
			{ "floor(unit)", "  floor(5.6px)\n  // => 5px\n", "floor()" },
			{ "round(unit)",
					"  round(5.5px)\n  // => 6px\n\n  round(5.4px)\n  // => 5px\n",
					"round()" },
			{
					"sin(angle)",
					"Returns the value of sine for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.",
					"sin()" },
			{
					"cos(angle)",
					"Returns the value of cosine for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.",
					"cos()" },
			{
					"tan(angle)",
					"Returns the value of tangent for the given angle. If the angle is given as a degree unit, like 45deg, it is treated as a degree, otherwise it is treated as radians.",
					"tan()" },
			{ "min(a, b)", "  min(1, 5)\n  // => 1\n", "min()" },
			{ "max(a, b)", "  max(1, 5)\n  // => 5\n", "max()" },
			{ "even(unit)", "  even(6px)\n  // => true\n", "even()" },
			{ "odd(unit)", "  odd(5mm)\n  // => true\n", "odd()" },
			{ "sum(nums)", "  sum(1 2 3)\n  // => 6\n", "sum()" },
			{ "avg(nums)", " avg(1 2 3)\n // => 2\n", "avg()" },
			{
					"range(start, stop[, step])",
					"Returns a list of units from start to stop (included) by given step. If step argument is omitted, it defaults to 1. The step must not be zero.",
					"range()" },
			{
					"base-convert(num, base, width)",
					"Returns a Literal num converted to the provided base, padded to width with zeroes (default width is 2)",
					"base-convert()" },
			{
					"match(pattern, string[, flags])",
					"Retrieves the matches when matching a val(string) against a pattern(regular expression).",
					"match()" },
			{
					"replace(pattern, replacement, val)",
					"Returns string with all matches of pattern replaced by replacement in given val",
					"replace()" },
			{ "join(delim, vals…)", "Join the given vals with delim.", "join()" },
			{
					"split(delim, val)",
					"The split()` method splits a string/ident into an array of strings by separating the string into substrings.",
					"split()" },
			{
					"substr(val, start, length)",
					"The substr() method returns the characters in a string beginning at the specified location through the specified number of characters.",
					"substr()" },
			{
					"slice(val, start[, end])",
					"The slice() method extracts a section of a string/list and returns a new string/list.",
					"slice()" },
			{
					"hsla(color | h,s,l,a)",
					"Convert the given color to an HSLA node, or h,s,l,a component values.",
					"hsla()" },
			{
					"hsl(color | h,s,l)",
					"Convert the given color to an HSLA node, or h,s,l,a component values.",
					"hsl()" },
			{
					"rgba(color | r,g,b,a)",
					"Return RGBA from the r,g,b,a channels or provide a color to tweak the alpha.",
					"rgba()" },
			{ "rgb(color | r,g,b)",
					"Return a RGBA from the r,g,b channels or cast to an RGBA node.",
					"rgb()" },
			{
					"blend(top[, bottom])",
					"Blends the given top color over the bottom one using the normal blending. The bottom argument is optional and is defaulted to #fff.",
					"blend()" },
			{
					"lighten(color, amount)",
					"Lighten the given color by amount. This function is unit-sensitive, for example supporting percentages as shown below.",
					"lighten()" },
			{
					"darken(color, amount)",
					"Darken the given color by amount.This function is unit-sensitive, for example supporting percentages as shown below.",
					"darken()" },
			{ "desaturate(color, amount)", "Desaturate the given color by amount.",
					"desaturate()" },
			{ "saturate(color, amount)", "Saturate the given color by amount.",
					"saturate()" },
			{
					"complement(color)",
					"Gives the complementary color. Equals to spinning hue to 180deg.",
					"complement()" },
			{
					"invert(color)",
					"Inverts the color. The red, green, and blue values are inverted, while the opacity is left alone.",
					"invert()" },
			{ "spin(color, amount)", "Spins hue of the given color by amount.",
					"spin()" },
			{
					"grayscale(color)",
					"Gives the grayscale equivalent of the given color. Equals to desaturate by 100%.",
					"grayscale()" },
			{
					"mix(color1, color2[, amount])",
					"Mix two colors by a given amount. The amount is optional and is defaulted to 50%.",
					"mix()" },
			{ "tint(color, amount)", "Mix the given color with white.", "tint()" },
			{ "shade(color, amount)", "Mix the given color with black.",
					"shade()" },
			{ "luminosity(color)",
					"Returns the relative luminance of the given color.",
					"luminosity()" },
			{
					"contrast(top[, bottom])",
					"Returns the contrast ratio object between top and bottom colors, based on script underlying “contrast ratio” tool by Lea Verou.",
					"contrast()" },
			{
					"transparentify(top[, bottom, alpha])",
					"Returns the transparent version of the given top color, as if it was blend over the given bottom color (or the closest to it, if it is possible).",
					"transparentify()" },
			{
					"unquote(str | ident)",
					"Unquote the given str and returned as a Literal node.",
					"unquote()" },
			{
					"convert(str)",
					"Like unquote() but tries to convert the given str to a Stylus node.",
					"convert()" },
			{
					"s(fmt, …)",
					"The s() function is similar to unquote(), in that it returns a Literal node, however it accepts a format string much like C’s sprintf(). Currently the only specifier is %s.",
					"s()" },
			{
					"basename(path[, ext])",
					"Returns the basename of path, (optionally) with ext extension removed.",
					"basename()" },
			{ "dirname(path)", "Returns the dirname of path.", "dirname()" },
			{ "extname(path)",
					"Returns the filename extension of path including the dot.",
					"extname()" },
			{ "pathjoin(…)", "Peform a path join.", "pathjoin()" },
			{
					"current-media()",
					"current-media() function returns the string of the current block’s @media rule or '' if there is no @media above the block.",
					"current-media()" },
			{
					"+cache(keys…)",
					"+cache is a really powerful built-in function that allows you to create your own “cachable” mixins.",
					"+cache()" },
			{
					"+prefix-classes(prefix)",
					"Stylus comes with a block mixin prefix-classes that can be used for prefixing the classes inside any given Stylus’ block. For example:",
					"+prefix-classes()" },
			{
					"lookup(name)",
					"Allows to lookup a variable with a given name, passed as a string. Returns null if the variable is undefined.",
					"lookup(name)" },
			{
					"define(name, expr[, global])",
					"Allows to create or overwrite a variable with a given name, passed as a string, onto current scope (or global scope if global is true).",
					"define()" },
			{ "operate(op, left, right)",
					"Perform the given op on the left and right operands:",
					"operate()" },
			{
					"length([expr])",
					"Parenthesized expressions may act as tuples, the length() function returns the length of such expressions.",
					"length()" },
			{ "selector()",
					"Returns the compiled current selector or & if called at root level.",
					"selector()" },
			{
					"selector-exists(selector)",
					"Returns true if the given selector exists.",
					"selector-exists()" },
			{ "warn(msg)",
					"Warn with the given error msg, does not exit.",
					"warn()" },
			{ "error(msg)",
					"Exits with the given error msg.",
					"error()" },
			{ "last(expr)",
					"Return the last value in the given expr:",
					"last()" },
			{ "p(expr)",
					"Inspect the given expr:",
					"p()" },
			{ "opposite-position(positions)",
					"Return the opposites of the given positions.",
					"opposite-position()" },
			{ "image-size(path)",
					"Returns the width and height of the image found at path. Lookups are performed in the same manner as @import, altered by the paths setting.",
					"image-size()" },
			{ "embedurl(path[, encoding])",
					"Returns an inline image as a url() literal, encoded with encoding (available encodings: base64 (default), and utf8).",
					"embedurl()" },
			{ "add-property(name, expr)",
					"Adds property name, with the given expr to the closest block.",
					"add-property()" },
			{ "json(path[, options])",
					"Convert a .json file into stylus variables or an object. Nested variable object keys are joined with a dash (-).",
					"json()" },
			{
					"use(path)",
					"You can use any given js-plugin at given path with use() function right inside your ‘.styl’ files, like this:",
					"use()" } };

	@Override
	protected Map<String, ValueElement> getBuiltinFns(
			ILexemeProvider<CSSTokenType> lexemeProvider) {
		// A fresh map is built on every call and the lexeme provider is not consulted, so the
		// result depends only on the table.
		Map<String, ValueElement> result = new HashMap<String, ValueElement>();
		for (String[] fn : builtIns) {
			// Rows of any other length are skipped silently; if two rows shared a key, the later
			// row would replace the earlier one in the map.
			if (fn.length == 3) {
				ValueElement val = new ValueElement();
				val.setName(fn[0]);
				val.setDescription(fn[1]);
				// Keyed by the short "name()" form, while the element carries the full signature
				// as its name, e.g. key "mix()" maps to an element named "mix(color1, color2[,
				// amount])".
				result.put(fn[2], val);
			}
		}

		return result;
	}

	@Override
	public ILexemeProvider<CSSTokenType> createLexemeProvider(IDocument document,
			int offset) {
		// Lexes only the active range when one is set; otherwise it covers the whole document,
		// with an inclusive end offset of length - 1.
		IRange range = _activeRange != null ? _activeRange : new Range(0,
				document.getLength() - 1);
		// The anonymous scanner changes only the variable-word rule, so every other token rule
		// comes from CSSTokenScanner.
		ILexemeProvider<CSSTokenType> result = new CSSLexemeProvider(document, range,
				new CSSTokenScanner() {
					@Override
					protected IRule createVarWordsRule() {
						// No words are added to the WordRule, so every word accepted by the '$'
						// prefix detector gets the default IDENTIFIER token, which lets "$pad" lex
						// as one identifier rather than as separate tokens; the final true sets
						// case-insensitive matching.
						WordRule varRule = new WordRule(new IdentifierWithPrefixDetector(
								'$'), createToken(CSSTokenType.IDENTIFIER), true);

						return varRule;
					}

				});
		if (result != null) {
			// Cached here because getLocationTypeByLexeme needs the document's first lexeme to
			// spot the first line, so a provider must be created before location detection runs.
			fFirstLexeme = result.getFirstLexeme();
		}
		return result;
	}

	/**
	 * Measures a line's leading whitespace, counting a space as 1 and a tab as 4, and stops at the
	 * first other character; for example "\t  color" gives 4 + 1 + 1 = 6. A line made only of
	 * whitespace returns the full count, and an empty line returns 0.
	 */
	public int getLineIndent(IDocument document, int line)
			throws BadLocationException {
		// Throws BadLocationException for a line number outside the document, which
		// getLocationTypeByLexeme catches.
		IRegion region = document.getLineInformation(line);
		int indent = 0;

		if (region != null) {
			for (int i = region.getOffset(); i < region.getOffset()
					+ region.getLength(); i++) {
				char ch = document.getChar(i);
				if (ch == ' ') {
					indent += 1;
				} else if (ch == '\t') {
					indent += 4;
				} else {
					return indent;
				}
			}

		}
		return indent;
	}

	@Override
	public Location getInsideLocationType(
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset,
			boolean needChangeReplaceRange) {
		// Moves to the character just before the cursor; the decremented offset is used only in
		// the comparison against the line's first lexeme below.
		offset--;
		LocationType locationType = LocationType.ERROR;

		Location location = new Location(locationType);
		// _currentLexeme is the inherited field set by getLocationTypeByLexeme for the same
		// cursor, so this method relies on that call having happened first.
		if (_currentLexeme != null) {
			// A cursor on a function token counts as a value inside a method call, and the lexeme
			// just before that token, if any, is recorded as the method name.
			if (_currentLexeme.getType() == CSSTokenType.FUNCTION) {
				location.setLocationType(LocationType.INSIDE_VALUE);
				location.setInMethod(true);

				Lexeme<CSSTokenType> prev = lexemeProvider
						.getPreviousLexeme(_currentLexeme.getStartingOffset());
				if (prev != null) {
					location.setMethodName(prev.getText());
				}
				return location;
			}
		}
		// On an indented line such as "  color red", anything after the end of "color" is a value
		// and anything up to that end is the property; when no line-first lexeme is known, the
		// cursor is treated as being on the property.
		if (fLineFirstLexeme != null && offset > fLineFirstLexeme.getEndingOffset()) {
			location.setLocationType(LocationType.INSIDE_VALUE);
		} else {
			location.setLocationType(LocationType.INSIDE_PROPERTY);
		}

		return location;
	}

	@Override
	protected void addInsideRuleProposals(List<ICompletionProposal> proposals,
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset,
			char activationChar, boolean autofix) {
		// The superclass proposals are always added first; the checks below only decide whether
		// outside-rule proposals are appended after them.
		super.addInsideRuleProposals(proposals, lexemeProvider, offset,
				activationChar, autofix);

		// locationType is the inherited location computed for this request; in a value position
		// only the superclass proposals are kept.
		if (locationType == LocationType.INSIDE_VALUE) {
			return;
		}
		Lexeme<CSSTokenType> prevLexeme = lexemeProvider.getPreviousLexeme(offset);

		// After an '=' the cursor is on the right side of a variable assignment, so outside-rule
		// proposals are not added there.
		if (prevLexeme != null && prevLexeme.getType() == CSSTokenType.EQUAL) {
			return;
		}

		// In any other position inside a rule, outside-rule proposals are added as well, so a line
		// that is neither a value nor an assignment gets both kinds of proposal.
		super.addOutsideRuleProposals(proposals, lexemeProvider, offset);
	}

	/**
	 * Scans all lexemes once and collects two kinds of local names: assignments such as "$pad =
	 * 10px", which map "$pad" to "10px", and definitions such as "border-box()" that begin a line,
	 * which map "border-box()" to the name followed by the function token's text.
	 */
	@Override
	protected Map<String, String> getLocalVariables(
			ILexemeProvider<CSSTokenType> lexemeProvider) {

		Map<String, String> result = new HashMap<String, String>();
		Lexeme<CSSTokenType> lexeme = lexemeProvider.getFirstLexeme();

		Lexeme<CSSTokenType> nextLexeme;
		while (lexeme != null) {
			// Each step looks at the lexeme after the current one; the loop ends when no next
			// lexeme exists.
			nextLexeme = lexemeProvider.getNextLexeme(lexeme.getEndingOffset());
			if (nextLexeme != null) {
				if (nextLexeme.getType() == CSSTokenType.EQUAL) {
					// Only the single lexeme after '=' is stored, so "$b = 1px solid" records
					// "1px"; if '=' is the last lexeme the value is the empty string, and a later
					// assignment to the same name replaces an earlier one.
					nextLexeme = lexemeProvider.getNextLexeme(nextLexeme
							.getEndingOffset());
					String value = nextLexeme != null ? nextLexeme.getText() : "";

					result.put(lexeme.getText(), value);
				} else if (nextLexeme.getType() == CSSTokenType.FUNCTION) {

					IDocument doc;
					try {
						doc = getJFaceDocument();

						// Resolves the line of the function token and the first lexeme on that
						// line, so that only a name starting a line is treated as a definition and
						// a call such as "width: calc(...)" is not.
						int line = doc.getLineOfOffset(nextLexeme
								.getStartingOffset());
						int lineoffset = doc.getLineOffset(line);
						Lexeme<CSSTokenType> lineFirstLexeme = lexemeProvider
								.getCeilingLexeme(lineoffset);
						if (lineFirstLexeme == lexeme) {

							// The key gets "()" appended so it can stand next to plain variable
							// names, while the value joins the name with the function token's
							// text.
							result.put(lexeme.getText() + "()", lexeme.getText()
									+ nextLexeme.getText());
						}
					} catch (BadLocationException e) {

						// On a bad offset the definition is skipped and the scan goes on with the
						// next lexeme.
						e.printStackTrace();
					}

				}
			}
			// After an assignment nextLexeme is the value lexeme, so the next pass starts from the
			// value rather than from the '='.
			lexeme = nextLexeme;
		}
		return result;
	}

	@Override
	protected LocationType getFallbackLocationType() {
		// When no finer location can be found, the cursor is assumed to be outside any rule.
		return LocationType.OUTSIDE_RULE;
	}

	@Override
	protected String getPropertyName(
			ILexemeProvider<CSSTokenType> lexemeProvider, int offset) {
		// Stylus lines are "property value" without a required colon, so the first lexeme of the
		// cursor's line, as set by getLocationTypeByLexeme, serves as the property name whatever
		// the offset; null if none has been found yet.
		if (fLineFirstLexeme != null) {
			return fLineFirstLexeme.getText();
		}
		return null;
	}

	@Override
	protected String overridePostfix(String postfix) {
		// Only a lexeme that opens its line is being typed as a property name, so only then is the
		// postfix chosen by what follows it on the line.
		if (_currentLexeme != null && _currentLexeme == fLineFirstLexeme) {
			IDocument doc;
			try {
				doc = getJFaceDocument();
				IRegion region = doc.getLineInformationOfOffset(_currentLexeme
						.getEndingOffset());
				// Ending offsets are inclusive, so the test asks whether the lexeme reaches the
				// line's last character: for a line at offset 10 holding "colo", 13 >= 10 + 4 - 1
				// gives " ", while for "colo red" the lexeme still ends at 13, below 17, and the
				// postfix is "" because a value already follows.
				if (_currentLexeme.getEndingOffset() >= region.getOffset()
						+ region.getLength() - 1) {
					postfix = " ";
				} else {
					postfix = "";
				}
			} catch (BadLocationException e) {

				e.printStackTrace();
				// If the line cannot be resolved, the same single-space postfix as the other cases
				// is used.
				postfix = " ";
			}

		} else {
			// In every other position the postfix passed in is replaced by a single space.
			postfix = " ";
		}
		return postfix;
	}

	/**
	 * Classifies the cursor without an AST, from lexemes and indentation; it also sets
	 * _currentLexeme, _replaceRange and fLineFirstLexeme, which the other location and postfix
	 * methods read afterwards.
	 */
	@Override
	public LocationType getLocationTypeByLexeme(int offset,
			ILexemeProvider<CSSTokenType> lexemeProvider) {
		// Without a first lexeme, for example when no provider has been created or the document
		// has no tokens, the cursor is taken to be at top level.
		if (fFirstLexeme == null) {
			return LocationType.OUTSIDE_RULE;
		}

		IDocument document = getJFaceDocument();
		try {
			// Looks at the character just typed rather than the one after the cursor.
			offset -= 1;
			int firstLine = document.getLineOfOffset(fFirstLexeme
					.getStartingOffset());

			_currentLexeme = lexemeProvider.getLexemeFromOffset(offset);
			if (_currentLexeme == null) {
				// If no lexeme covers that character, such as a cursor right after whitespace, the
				// character before it is tried.
				_currentLexeme = lexemeProvider.getLexemeFromOffset(offset - 1);
			}
			// By default a completion replaces the whole lexeme under the cursor; the string case
			// below narrows this range.
			_replaceRange = _currentLexeme;

			int curLine = document.getLineOfOffset(offset);
			IRegion lineRange = document.getLineInformation(curLine);

			if (_currentLexeme != null) {
				if (_currentLexeme.getType() == CSSTokenType.FUNCTION) {
					// Inside a function token the location is left UNKNOWN, and
					// getInsideLocationType later treats it as a value inside a method.
					return LocationType.UNKNOWN;
				}
				if (_currentLexeme.getType() == CSSTokenType.DOUBLE_QUOTED_STRING
						|| _currentLexeme.getType() == CSSTokenType.SINGLE_QUOTED_STRING) {
					// Drops the surrounding quotes, so for "a.styl" at offsets 20..27 the replace
					// range becomes 21..26 and a proposal replaces only the text between them.
					_replaceRange = new Range(
							_currentLexeme.getStartingOffset() + 1,
							_currentLexeme.getEndingOffset() - 1);
					Lexeme<CSSTokenType> prevLexeme = lexemeProvider
							.getPreviousLexeme(_currentLexeme.getStartingOffset());
					// A string right after an import keyword is the path of an import rule.
					if (prevLexeme != null
							&& prevLexeme.getType() == CSSTokenType.IMPORT) {
						return LocationType.IN_IMPORT_RULE;
					}
				}
				// A lexeme starting at column 0, or any lexeme on the document's first line, is a
				// top-level selector, whatever the indentation.
				if (_currentLexeme.getStartingOffset() == lineRange.getOffset()
						|| curLine == firstLine) {
					return LocationType.OUTSIDE_RULE;
				}

			}

			// Recorded only when the indentation check is reached, which is where
			// getInsideLocationType, getPropertyName and overridePostfix need it.
			fLineFirstLexeme = lexemeProvider.getCeilingLexeme(lineRange
					.getOffset());

			// Stylus nests rules by indentation, so compare with the previous line
			int prevLine = curLine - 1;
			// The first line has no previous line to compare with, so it counts as top level.
			if (prevLine < 0) {
				return LocationType.OUTSIDE_RULE;
			}
			int prevIndent = getLineIndent(document, prevLine);
			int curIndent = getLineIndent(document, curLine);

			// With "a" at indent 0 and "  co" on the next line at indent 2, 2 > 0 gives
			// INSIDE_RULE; dedenting gives OUTSIDE_RULE, and an equal indent keeps the previous
			// line's nesting, reported as INSIDE_RULE.
			if (curIndent > prevIndent) {
				return LocationType.INSIDE_RULE;
			}

			if (curIndent < prevIndent) {
				return LocationType.OUTSIDE_RULE;
			}

			return LocationType.INSIDE_RULE;
		} catch (BadLocationException e) {
			e.printStackTrace();
			// On a bad offset it falls back to the coarse location type when that is enabled,
			// otherwise to INSIDE_RULE; the offset passed on has already been decremented above.
			return isNeedComputeLocationType() ? getCoarseLocationType(
					lexemeProvider, offset) : LocationType.INSIDE_RULE;
		}

	}

	@Override
	protected IParseNode getActiveASTNode(int offset) {
		// Returns null whatever the offset, so no AST node is offered; location is decided from
		// lexemes and indentation instead.
		return null;
	}

	@Override
	public String getSnippetType() {
		// Before any location has been computed, no snippet type is reported.
		if (locationType == null) {
			return null;
		}

		switch (locationType) {
		case OUTSIDE_RULE:
			// Top-level and property positions offer Stylus snippets, value positions use "none",
			// and attribute positions get no snippet type at all.
			return "source.stylus";

		case OUTSIDE_ATTRIBUTE:
		case OUTSIDE_ATTRIBUTE_VALUE: {
			return null;
		}
		case INSIDE_PROPERTY:
			return "source.stylus";
		case INSIDE_VALUE:
			return "none";

		default:
			break;
		}

		// Every location type not named above, such as INSIDE_RULE, also falls through to Stylus
		// snippets.
		return "source.stylus";
	}
}

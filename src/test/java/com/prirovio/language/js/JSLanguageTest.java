/*
 * Unit tests that run without the server: the outline JSLanguage builds from source text, the
 * offsets and child wiring of JSVueForNode, and a Kryo round trip of the content assist model.
 */
package com.prirovio.language.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.talralin.editor.js.contentassist.model.FunctionElement;
import com.talralin.editor.js.contentassist.model.ParameterElement;
import com.talralin.editor.js.contentassist.model.PropertyElement;
import com.talralin.editor.js.contentassist.model.TypeElement;
import com.talralin.editor.js.parsing.ast.JSIdentifierNode;
import com.talralin.editor.js.parsing.ast.JSParametersNode;
import com.talralin.parsing.lexer.Range;
import com.prirovio.language.Completion;
import com.prirovio.language.LanguageServer.OutlineItem;
import com.prirovio.language.TextDocument;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import beaver.Symbol;

import org.junit.Test;

/**
 * JS outline, template loop nodes and the content assist model (written to the index).
 */
public class JSLanguageTest
{
	@Test
	public void outline()
	{
		// The three top-level entries are foo, Bar and obj.
		String js = "function foo(a) { var inner = 1; }\nclass Bar { baz() {} }\nvar obj = { x: 1, run: function () {} };";
		JSLanguage lang = new JSLanguage();
		assertNotNull(lang.createAST(js));
		List<OutlineItem> items = lang.getOutlineItems(new TextDocument(js), null);
		assertEquals(3, items.size());
		OutlineItem foo = items.get(0);
		assertEquals("foo", foo.name);
		assertEquals(Completion.Type.FUNCTION, foo.type);
		// startoffset 9 is where the name begins after function and a space. range_start 0 is
		// where the declaration begins.
		assertEquals(9, foo.startoffset);
		assertEquals(0, foo.range_start);
		assertEquals("inner", foo.children.get(0).name);
		assertEquals("baz", items.get(1).children.get(0).name);
		OutlineItem obj = items.get(2);
		assertEquals(Completion.Type.ATTRIBUTE, obj.type);
		assertEquals(2, obj.children.size());
		// The second child, run, is typed as a function because its value is a function
		// expression.
		assertEquals(Completion.Type.FUNCTION, obj.children.get(1).type);

		// A script block keeps its offsets in the page.
		items = lang.getOutlineItems(new TextDocument("function f() {}"), new Range(100, 114));
		// With a range starting at 100, the name f at 9 reports 109.
		assertEquals(109, items.get(0).startoffset);
	}

	@Test
	public void vueForNode()
	{
		// The symbols span 5 to 8 and 13 to 16.
		JSIdentifierNode item = new JSIdentifierNode(new Symbol((short) 1, 5, 8, "item"));
		JSIdentifierNode list = new JSIdentifierNode(new Symbol((short) 1, 13, 16, "list"));
		JSVueForNode node = new JSVueForNode(null, new JSParametersNode(item), list);
		// The node spans from the start of its parameters (5) to the end of its list (16).
		assertEquals(5, node.getStartingOffset());
		assertEquals(16, node.getEndingOffset());
		JSParametersNode params = new JSParametersNode();
		node.setParams(params);
		// setParams makes the node the parent of the new parameters.
		assertSame(node, params.getParent());
		assertSame(list, node.getList());
		// There are two children: the parameters and the list.
		assertEquals(2, node.getChildCount());
	}

	@Test
	public void modelSurvivesKryo()
	{
		TypeElement type = new TypeElement();
		type.setName("Foo");
		FunctionElement run = new FunctionElement();
		run.setName("run");
		run.addReturnType("String");
		ParameterElement param = new ParameterElement();
		param.setName("a");
		param.addType("Number");
		run.addParameter(param);
		type.addProperty(run);
		PropertyElement old = new PropertyElement();
		old.setName("run");
		type.addParentType("Object");
		// After addProperty, the function reports the type it was added to as its owner.
		assertEquals("Foo", run.getOwningType());

		Kryo kryo = new Kryo();
		// Without registration, Kryo can write model classes that were never registered with it.
		kryo.setRegistrationRequired(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Output out = new Output(bytes);
		List<TypeElement> types = new ArrayList<TypeElement>();
		types.add(type);
		kryo.writeClassAndObject(out, types);
		out.close();
		@SuppressWarnings("unchecked")
		TypeElement copy = ((List<TypeElement>) kryo.readClassAndObject(new Input(bytes.toByteArray()))).get(0);
		FunctionElement function = (FunctionElement) copy.getProperty("run");
		assertEquals("[String]", function.getReturnTypeNames().toString());
		assertEquals("Number", function.getParameters().get(0).getTypes().get(0));
		assertEquals("Object", copy.getParentTypes().get(0));
		// The copy constructor yields an element equal to its source.
		assertEquals(function, new FunctionElement(function));

		// One property per name: the later one replaces the earlier.
		copy.addProperty(old);
		assertEquals(1, copy.getProperties().size());
		assertNull(copy.getProperty("none"));
	}
}

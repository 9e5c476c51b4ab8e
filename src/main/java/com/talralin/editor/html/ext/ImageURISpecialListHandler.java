/*
 * Proposes image files for URI values and gives each one a hover that previews the image. Accepted
 * extensions come from the HTML index helper's image list, loaded at construction, and each match
 * is counted with addCount. When the proposal built by createFileProposal is a Completion, it is
 * marked IMAGE and given info that loads the image lazily to show its size and a scaled preview.
 */
package com.talralin.editor.html.ext;

import com.talralin.core.util.StringUtil;
import com.talralin.editor.html.contentassist.HTMLIndexQueryHelper;
import com.prirovio.language.AbstractCompletionInfo;
import com.prirovio.language.Completion;

import java.io.File;
import java.util.Set;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.ImageData;

public class ImageURISpecialListHandler extends FileSpecialListHandler {

	public ImageURISpecialListHandler() {
		// The helper is created without project or document and is used only for the extension
		// list.
		imageExts = HTMLIndexQueryHelper.createIndexHelper(null, null).getImageExtendValueList();
	}

	/**
	 * Field initializers run before the constructor body, so this null is replaced by the
	 * constructor's assignment.
	 */
	private String[] imageExts = null;

	@Override
	public boolean checkFileExtend(String extend) {
		if (StringUtil.isBlank(extend)) {
			return false;
		}
		// The extension is lowercased before the lookup, so only lowercase list entries can match.
		boolean result = StringUtil.contains(imageExts, extend.toLowerCase());
		if (result) {
			addCount();
		}
		return result;
	}

	@Override
	public void createFileSpecialProposal(Set<ICompletionProposal> list, File file, String fname, String extend,
			boolean isHTML) {
		ICompletionProposal proposal = createFileProposal(file, fname, isHTML);
		if (proposal instanceof Completion) {
			final Completion c = (Completion) proposal;
			c.type = Completion.Type.IMAGE;
			c.info = new AbstractCompletionInfo() {

				@Override
				public String getProposalInfo() {
					// The preview is fitted inside a 230 by 180 box.
					int maxWidth = 230;
					int maxHeight = 180;

					double width = -1;
					double height = -1;
					String imgSize = "";
					try {
						ImageData imageData = new ImageData(file.getAbsolutePath());
						width = imageData.width;
						height = imageData.height;
						imgSize = "(" + (int) width + "*" + (int) height + ")";
						// Scaling keeps the aspect ratio using the tighter axis. For example,
						// 460x180 gives scaleX 0.5 and scaleY 1.0, so the preview is 230x90. The
						// label keeps the original 460*180.
						if (width > maxWidth || height > maxHeight) {
							final double scaleX = maxWidth / width;
							final double scaleY = maxHeight / height;
							final double scale = Math.min(scaleX, scaleY);
							width = (int) Math.round(width * scale);
							height = (int) Math.round(height * scale);
						}
					} catch (Exception e) {

						// If the image cannot be loaded, width and height stay -1 and the size
						// label stays empty.
						e.printStackTrace();
					}
					StringBuffer sb = new StringBuffer();
					sb.append("<b>" + c.displayName + imgSize + "</b>");
					sb.append(NEW_LINE);
					sb.append(NEW_LINE);
					sb.append("<div align='center'>");
					if (width > 0 && height > 0) {
						sb.append("<img width='" + (int) width + "' height='" + (int) height + "' " //$NON-NLS-3$
								+ "src=\"" + file.getAbsolutePath() + "\"" + " />"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// Without a known size, SVG files get no preview at all; other files are
						// shown at a fixed width of 230.
						if (!file.getAbsolutePath().endsWith(".svg"))
							sb.append("<img width='" + maxWidth + "' " //$NON-NLS-3$
									+ "src=\"" + file.getAbsolutePath() + "\"" + " />"); //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-1$ //$NON-NLS-2$
					}
					sb.append("</div>");
					return sb.toString();
				}
			};
		}
		// Proposals that are not Completion instances are still added, just without the preview
		// info.
		list.add(proposal);
	}
}

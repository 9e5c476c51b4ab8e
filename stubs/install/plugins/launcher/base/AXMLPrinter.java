// Stands in for the host's AXMLPrinter.jar (the build makes base/AXMLPrinter.jar from this file):
// it prints an apk's AndroidManifest.xml as XML. The stand-in base apps keep their manifest as XML
// text, so it is printed unchanged.
public class AXMLPrinter {
	public static void main(String[] args) throws Exception {
		System.out.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(args[0])));
		System.out.flush();
	}
}

/*
 * Fetches unit data from the REST service with GET requests and parses the XML replies. getUnit
 * asks GetUnit for one unit in one category and returns a parser holding the text of the URL
 * element. listUnitsMetadata asks ListUnitsMetadata and returns a parser that rebuilds the
 * UnitsMetadata and Shop subtrees as XML strings. Both parsers extend LmsResponse, supply their
 * SAX handler by overriding createHandler and read results back through getHandler().
 */
package app.purchase;

import app.telemetry.http.HttpRequest2;
import app.telemetry.http.HttpResponse2;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UnitApi
{
	/**
	 * Only double quotes are replaced, since values are written between double quotes below; say
	 * "hi" becomes say &quot;hi&quot;.
	 */
	private static String escapeXmlAttribute(final String attributeText)
	{
		return attributeText.replace("\"", "&quot;");
	}
	
	/**
	 * unitId and categoryId are sent as decimal text, and the reply body goes straight to
	 * UnitUrlParser with no retry.
	 */
	public static UnitUrlParser getUnit(final String sessionId, final long unitId, final long categoryId) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException
	{
		final String configHost = LmsConfig.getServerConfig().getDeviceId();
		final String url = configHost + "/services/velbetec_rest/GetUnit";
		final HttpRequest2 req = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);
		
        req.setLogTag("SP WS_UNITS");
        req.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
		// GET params
		req.addParameter("session_id", sessionId);
		req.addParameter("unit_id", Long.toString(unitId));
		req.addParameter("category_id", Long.toString(categoryId));
		// do get
		
		HttpResponse2 res = req.execute();
		final String resultString = res.getBody();

		return new UnitUrlParser(resultString);
	}

	public static UnitsMetadataParser listUnitsMetadata(final String sessionId) throws UnsupportedEncodingException, MalformedURLException, ProtocolException, LmsException, SAXException
	{
		final String configHost = LmsConfig.getServerConfig().getDeviceId();
		final String url = configHost + "/services/velbetec_rest/ListUnitsMetadata";
		final HttpRequest2 req = new HttpRequest2(url, HttpRequest2.HttpMethod.GET);
		
		req.setLogTag("SP WS_UNITS");
		req.setUserAgent(LmsConfig.getAppConfig().getUserAgent());
		
		req.addParameter("session_id", sessionId);
		
		
		// Same catalog_v3 switch on version code 15 as the purchase plan fetch.
		if(LmsConfig.getAppConfig().getVersionCode() >= 15)
			req.addParameter("catalog_v3", "true");

		final HttpResponse2 res = req.execute();
		final String resultString = res.getBody();

		return new UnitsMetadataParser(resultString);
	}
	
	public static class UnitUrlParser extends LmsResponse
	{
		public final String url;

		public UnitUrlParser(final String response)
		{
			super(response);
			
			// Empty string when the reply has no URL element, since the handler's field starts as
			// "".
			this.url = ((UnitUrlHandler)getHandler()).url;
		}

		@Override
		protected LmsHandler createHandler()
		{
			return new UnitUrlHandler();
		}
		
		private static class UnitUrlHandler extends LmsHandler
		{
			private boolean inUrl = false;
			
			public String url = "";
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{
				// Text inside URL is concatenated across chunks and is kept from the base handler.
				if(inUrl)
					url += new String(ch, start, length);
				else
					super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				// URL tags are kept from the base handler; all other tags reach it.
				if(localName.equals("URL"))
					inUrl = false;
				else
					super.endElement(uri, localName, qName);
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				if(localName.equals("URL"))
					inUrl = true;
				else
					super.startElement(uri, localName, qName, attributes);
			}
		}
	}

	public static class UnitsMetadataParser extends LmsResponse
	{
		public final String unitsMetadataXml;
		public final String shopXml;

		public UnitsMetadataParser(final String response)
		{
			super(response);
			
			final UnitsMetadataHandler handler = ((UnitsMetadataHandler)getHandler());
			
			// Each string is empty if its element never appears in the reply.
			this.unitsMetadataXml = handler.unitsMetadataBuilder.toString();
			this.shopXml = handler.shopBuilder.toString();
		}

		@Override
		protected LmsHandler createHandler()
		{
			return new UnitsMetadataHandler();
		}

		private static class UnitsMetadataHandler extends LmsHandler
		{
			private boolean inUnitsMetadata = false;
			private boolean inShop = false;
			
			public StringBuilder shopBuilder = new StringBuilder();
			public StringBuilder unitsMetadataBuilder = new StringBuilder();
			
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException
			{
				// Text inside either subtree is appended in order and kept from the base handler;
				// UnitsMetadata is checked first.
				if(inUnitsMetadata)
					unitsMetadataBuilder.append(new String(ch, start, length));
				else if(inShop)
					shopBuilder.append(new String(ch, start, length));
				else
					super.characters(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException
			{
				// save only the subtrees of UnitsMetadata and Shop, serialized manually
				if(inUnitsMetadata)
					unitsMetadataBuilder.append("</").append(localName).append(">");
				
				// The closing tag was appended above, before the flag is cleared, so the subtree's
				// own end tag is included.
				if(localName.equals("UnitsMetadata")) {
					inUnitsMetadata = false;
				} else if(inShop) {
					// Shop's end tag is appended here while inShop is still true, and only then
					// cleared below.
					shopBuilder.append("</").append(localName).append(">");
				}
				
				
				if(localName.equals("Shop"))
					inShop = false;
				else
					super.endElement(uri, localName, qName);
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
			{
				// The two root start tags are kept from the base handler; the elements inside them
				// still reach it as usual.
				if(localName.equals("UnitsMetadata"))
					inUnitsMetadata = true;
				else if(localName.equals("Shop"))
					inShop = true;
				else
					super.startElement(uri, localName, qName, attributes);
				
				// if we're in the subtree that we care about, save the start tag with its attributes
				// (the subtree's own root element included, since the flag was set above)
				if(inUnitsMetadata) {
					// For example, UnitsMetadata with v="1" and an empty child U is rebuilt as an
					// open and close pair for U inside it. Attributes are written by local name,
					// and the text is added separately by characters().
					unitsMetadataBuilder.append("<").append(localName);
					for(int i=0; i<attributes.getLength(); i++) {
						unitsMetadataBuilder.append(" ").append(attributes.getLocalName(i)).append("=\"").append(escapeXmlAttribute(attributes.getValue(i))).append("\"");
					}
					unitsMetadataBuilder.append(">");
				} else if(inShop) {
					shopBuilder.append("<").append(localName);
					for(int i=0; i<attributes.getLength(); i++) {
						shopBuilder.append(" ").append(attributes.getLocalName(i)).append("=\"").append(escapeXmlAttribute(attributes.getValue(i))).append("\"");
					}
					shopBuilder.append(">");
				}
			}
		}
	}
}

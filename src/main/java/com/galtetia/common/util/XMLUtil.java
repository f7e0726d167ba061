package com.galtetia.common.util;

import com.galtetia.common.logger.DefaultLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XML 문서의 조작을 위한 클래스입니다.
 */
public class XMLUtil {
  /**
   * Selector for the path-based setValue and getValue methods: with ATTRIBUTE the last path
   * segment names an attribute of the element reached so far.
   */
  public static final int ATTRIBUTE = 0;
  /**
   * With ELEMENT every path segment names a child element, and the value is that element's first
   * child.
   */
  public static final int ELEMENT   = 1;

  /**
   * Only static helpers; no instances.
   */
  private XMLUtil() { }

  /**
   * Document 객체를 얻는다.
   *
   * @param  pathname 문서
   * @return Document 객체
   */
  public static Document getDocument(String pathname) {
    // Any failure, whether a missing file or malformed XML, is logged and turns into a null
    // return, so callers must null-check.
    try {
      File f = new File(pathname);
      // The stream is closed once parsing ends, whether or not it succeeds.
      try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f))) {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // 외부 엔티티는 읽지 않는다.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Only general and parameter entities are switched off; DOCTYPE declarations are still
      // accepted.
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      return db.parse(bis);
      }
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to create document");
    }
    return null;
  }

  /**
   * Document 객체를 생성
   *
   * @return Document 객체
   */
  public static Document createDocument() {
    // Returns null instead of throwing if no parser can be configured.
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder db = dbf.newDocumentBuilder();
      return db.newDocument();
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to create document");
    }
    return null;
  }

  /**
   * Document 객체를 얻는다.
   *
   * @param  xml XML body
   * @return Document 객체
   */
  public static Document getDocument(byte[] xml) {
    // Same parsing rules as the file overload; a null array fails inside the try and also yields
    // null.
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // 외부 엔티티는 읽지 않는다.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      return db.parse(new ByteArrayInputStream(xml));
    } catch (Exception e) {
      DefaultLogger.logE(e, "failed to create document");
    }
    return null;
  }

  /**
   * Document rootName 태그 이름을 얻는다.
   *
   * @param doc 문서
   * @return rootName 태그 이름
   */
  public static String getDocumentElement(Document doc) {
    // Throws NullPointerException if doc is null or has no root element.
    return doc.getDocumentElement().getTagName();
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 엘리먼트의 값을 설정한다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 엘리먼트에 값을 설정한다.
   *
   * @param doc      문서
   * @param elemNode 엘리먼트 노드
   * @param value    엘리먼트 값
   */
  public static void setValue(Document doc, Node elemNode, String value) {
    // Overwrites the first child whatever its type; if that is a child element, setNodeValue has
    // no effect under DOM rules and the text is lost.
    Node child = elemNode.getFirstChild();

    if (child == null) {
      elemNode.appendChild(doc.createTextNode(value));
    } else {
      child.setNodeValue(value);
    }
  }

  /**
   * 엘리먼트에 값을 설정한다.
   * <br>pathname 예) "processHeader.SOURCE_MESSAGE_ID");
   *
   * @param doc    문서
   * @param path   테그의 경로
   * @param value  엘리먼트 값
   * @param type   type 속성이면 ATTRIBUTE, 값이면 ELEMENT
   */
  public static void setValue(Document doc, String path, String value, int type) throws Exception {
    // Path segments are separated by dots, and empty segments are skipped by the tokenizer, so
    // "a..b" acts as "a.b".
    StringTokenizer st = new StringTokenizer(path, ".");
    // Starts at the document node, so the first segment must be the root element name.
    Node node = doc;
    Node child = null;

    // The segment total is needed to recognise the last segment, which is the only one that may
    // name an attribute.
    int total = st.countTokens();
    int level = 0;

    while ( st.hasMoreTokens() ) {
      level++;
      String pathname = st.nextToken();

      if ((type == ATTRIBUTE) && (level == total)) {
        node = getAttrNode(node, pathname);
      } else {
        node = getNode(node, pathname);
      }
      // A missing segment ends the call quietly; nothing is created and no error is raised.
      if (node == null) return;
    }

    // For an attribute, its first child is its text node; with ELEMENT the first child of the
    // element is used.
    child = node.getFirstChild();
    if (child == null) {
      node.appendChild(doc.createTextNode(value));
    } else {
      child.setNodeValue(value);
    }
  }

  /**
   * 엘리먼트에 값을 설정한다.
   * <br>pathname 예) "processHeader.SOURCE_MESSAGE_ID");
   * <br>사용법
   *   <br>0번째 index  <p>   XXX.xml
   *   <br>1st arg      =     <p> <XXX Version="1"> <LOGIN_TYPE>22</LOGIN_TYPE> <USER_ID>uid</USER_ID>
   *   <br>2nd arg      =     <p> <Name></Name> <List><ClassList></ClassList></List>
   *   <br>3rd arg      p =   <p> XXX
   *   <br>4th arg      =     <p> LOGIN_TYPE
   *   <br>5th arg      =   <p> 22
   *
   * <br>라인 마지막일 경우 type 이 ATTRIBUTE이면 Attribute를 설정한다. <br><br>
   * <p>위 세번째 인자 [level] = 1 , Name 테그의 값을 설정한다.
   * <br>setValue(doc, "Name", "106505", 1, 0, ELEMENT);
   *
   * <p>위 세번째 인자 [level] = 2 , <List> <ClassList></ClassList></List> 중 Class_Code 의 값을 설정한다.
   * <br>setValue(doc, "ClassList.Class_Code", "106505", 2, 0, ELEMENT);
   *
   * @param doc         문서
   * @param path        엘리먼트의 경로
   * @param value       엘리먼트 값
   * @param level       삽입하고자 하는 element/attr의 상위
   * @param level_index level 번째의 순서 (insertnode 로 값을 구분 할 때, Count 가 필요하다.)
   * @param type        type 속성이면 ATTRIBUTE, 값이면 ELEMENT
   */
  public static void setValue(Document doc, String path, String value, int level, int level_index, int type) throws Exception {
    // Same walk as the four-argument setValue, except that segment number level, counted from 1
    // and including the root, picks its level_index-th match, counted from 0.
    StringTokenizer st = new StringTokenizer(path, ".");
    Node node = doc;
    Node child = null;

    int total = st.countTokens();
    int count = 0;

    while ( st.hasMoreTokens() ) {
      count++;
      String pathname = st.nextToken();

      // On the last segment an attribute lookup takes priority, so level_index is ignored when
      // level equals the segment total and type is ATTRIBUTE.
      if ((type == ATTRIBUTE) && (count == total)) {
        node = getAttrNode(node, pathname);
      } else {
        if (count == level)
          node = getNode(node, pathname, level_index);
        else
          node = getNode(node, pathname);
      }
      // An out-of-range level_index also ends up here, so nothing is written.
      if (node == null) return;
    }

    child = node.getFirstChild();
    if (child == null) {
      node.appendChild(doc.createTextNode(value));
    } else {
      child.setNodeValue(value);
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 노드를 구한다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 지정한 Attribute 노드를 얻는다.
   *
   * @param node     부모 노드
   * @param nodeName Attribute 이름
   * @return Attribute 노드
   */
  public static Node getAttrNode(Node node, String nodeName) {
    NamedNodeMap attrMap = null;

    attrMap = node.getAttributes();
    // Only element nodes have an attribute map; for other node types this returns null.
    if (attrMap == null) return null;

    return attrMap.getNamedItem(nodeName);
  }

  /**
   * 지정한 노드를 얻는다.
   *
   * @param node     부모 노드
   * @param nodeName 노드 이름
   * @return 노드
   */
  public static Node getNode(Node node, String nodeName) {
    // Looks only at direct children and returns the first name match; it does not search
    // descendants.
    NodeList nodeList = node.getChildNodes();
    int length = nodeList.getLength();

    for (int i = 0; i < length; i++) {
      Node cNode = nodeList.item(i);

      // Compares the qualified name, so a prefixed tag such as "x:Name" will not match "Name".
      if (cNode.getNodeName().equals(nodeName)) return cNode;
    }
    return null;
  }

  /**
   * 지정한 노드의 값을 얻는다.
   *
   * @param node 노드
   * @return 노드의 값
   */
  public static String getNodeValue(Node node) {

    // Returns only the first child's value, so mixed content gives just the leading fragment, and
    // an element-first child gives null.
    Node child = node.getFirstChild();
    String value = "";

    // An empty element gives "" rather than null.
    if ( child == null ) return value;

    return child.getNodeValue();
  }

  /**
   * 하나의 노드의 Value를 얻기 위한 Util
   * 노드안에 if='' value='' =n> 노드값 외에도 <font='' size=''>value~~</font>  =n> 노드값 의 경우
   * 모두 처리해주기 위한 메소드
   *
   * @param node 노드
   * @return 노드의 값
   */
  public static String getNodeValue2(Node node) {

    // Joins text and CDATA children in order and skips child elements and comments, so
    // "a<b>x</b>c" gives "ac".
    StringBuffer buff = new StringBuffer();

    NodeList nodeList = node.getChildNodes();
    for(int i=0; i<nodeList.getLength(); i++) {
      Node cNode = nodeList.item(i);
      if(cNode.getNodeType() == Node.TEXT_NODE) {
        if(cNode.getNodeValue() != null)
          buff.append(cNode.getNodeValue());
      } else if(cNode.getNodeType() == Node.CDATA_SECTION_NODE) {
        if(cNode.getNodeValue() != null)
          buff.append(cNode.getNodeValue());
      }
    }
    // Leading and trailing whitespace is removed, including newlines from indentation.
    return buff.toString().trim();
  }

  /**
   * 하나의 노드의 Value를 얻기 위한 Util
   * 노드안에 if='' value='' =n> 노드값 외에도 <font='' size=''>value~~</font>  =n> 노드값 의 경우
   * 모두 처리해주기 위한 메소드 (trim 하지 않는다.)
   *
   * @param node 노드
   * @return 노드의 값
   */
  public static String getNodeValueNoTrim(Node node) {

    // Same as getNodeValue2 but keeps surrounding whitespace.
    StringBuffer buff = new StringBuffer();

    NodeList nodeList = node.getChildNodes();
    for(int i=0; i<nodeList.getLength(); i++) {
      Node cNode = nodeList.item(i);
      if(cNode.getNodeType() == Node.TEXT_NODE) {
        if(cNode.getNodeValue() != null)
          buff.append(cNode.getNodeValue());
      } else if(cNode.getNodeType() == Node.CDATA_SECTION_NODE) {
        if(cNode.getNodeValue() != null)
          buff.append(cNode.getNodeValue());
      }
    }
    return buff.toString();
  }

  /**
   * 지정한 Attribute의 값을 얻는다.
   *
   * @param node          부모 노드
   * @param attrNodeName  Attribute 이름
   * @return Attribute 값
   */
  public static String getAttributeValue(Node node, String attrNodeName) {
    NamedNodeMap attrMapTmp = node.getAttributes();
    // Null for non-element nodes and for missing attributes, unlike getValue, which returns "".
    if (attrMapTmp == null) return null;

    Node anodeTmp = attrMapTmp.getNamedItem(attrNodeName);
    if (anodeTmp == null) return null;

    Node chileNodeTmp = anodeTmp.getFirstChild();
    // Uses the attribute's text child when there is one, otherwise the attribute's own value.
    if (chileNodeTmp == null) return anodeTmp.getNodeValue();
    else return chileNodeTmp.getNodeValue();
  }

  /**
   * 지정한 Attribute의 값을 설정한다.
   *
   * @param doc 문서
   * @param node 노드
   * @param attrNodeName  Attribute 이름
   * @param value    Attribute value
   */
  public static void setAttributeValue(Document doc, Node node, String attrNodeName, String value) {
        // Throws NullPointerException for non-element nodes, because their attribute map is null.
        NamedNodeMap attrMap = node.getAttributes();

        Node attrNode = attrMap.getNamedItem(attrNodeName);
        // Only existing attributes are updated; a missing one is not created.
        if (attrNode == null) return;

        // 속성값 얻기
        Node textNode = attrNode.getFirstChild();
        if (textNode == null) {
      textNode = doc.createTextNode(value);
    } else {
      textNode.setNodeValue(value);
    }
        // When the text node already existed this re-appends it, which moves it to the end of the
        // attribute's children.
        attrNode.appendChild(textNode);
  }

  /**
   * 주어진 노드의 자식들을 name으로 return
   * @param node        부모노드
   * @param nodeName    구할 자식들의 이름
   * @param level_index level_index 번째의 순서만 return
   * @return Node
   */
  private static Node getNode(Node node, String nodeName, int level_index) {
    // level_index counts only children whose name matches, from 0; for siblings A,B,A, level_index
    // 1 gives the second A.
    NodeList nodeList = node.getChildNodes();

    int length = nodeList.getLength();
    int cnt = 0;

    for (int i = 0; i < length; i++) {
      Node cNode = nodeList.item(i);

      if (cNode.getNodeName().equals(nodeName)) {
        if (cnt == level_index) {
          return cNode;
        }
        cnt++;
      }
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 주어진 경로에 따른 노드의 value를 구한다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 주어진 경로에 따른 노드의 value를 구한다.
   * <br>pathname 으로 경로를 구한후 type 에 맞는 값을 구한다.
   * @param doc 문서
   * @param path 엘리먼트의 경로
   * @param type     Attribute면 ATTRIBUTE, value면 ELEMENT
   */
  public static String getValue(Document doc, String path, int type) throws Exception {
        // Same dot-path walk as setValue; a missing segment or an empty node gives "", never null.
        StringTokenizer st = new StringTokenizer(path, ".");
        Node node = doc;
        Node child = null;

        int total = st.countTokens();
        int level = 0;

        while ( st.hasMoreTokens() ) {
          level++;
      String pathname = st.nextToken();

          if ((type == ATTRIBUTE) && (level == total)) {
        node = getAttrNode(node, pathname);
      } else {
        node = getNode(node, pathname);
      }
      if (node == null) return "";
    }

    if ( node == null ) return "";

    child = node.getFirstChild();
    if ( child == null ) return "";

        // May still return null if the first child is an element.
        return child.getNodeValue();
  }

  /**
   * 주어진 경로에 따른 노드의 value를 구한다.
   *
   * @param doc         문서
   * @param path        엘리먼트의 경로 ("/" 로 구분)
   * @param level_index 경로의 두번째 노드 중 몇 번째 노드를 쓸지
   * @param type        Attribute면 ATTRIBUTE, value면 ELEMENT
   */
  public static String getValue(Document doc, String path, int level_index, int type) throws Exception {
        Node node = doc;
        // This overload splits on "/", not ".", and pathname[0] must be the root name.
        String pathname[] = path.split("/");

        for(int i = 0; i < pathname.length; i++) {
      // Index 1, the segment just below the root, takes level_index; with "R/Row/Col" and
      // level_index 2 it reads Col of the third Row.
      if ( i == 1 ) node = getNode(node, pathname[i], level_index);
      else {
        // The attribute lookup applies only to the last segment; a one-segment path never reaches
        // index 1.
        if ( i == pathname.length - 1 ) {
          if ( type == ATTRIBUTE )  node = getAttrNode(node, pathname[i]);
          else                      node = getNode(node, pathname[i]);
        } else {
          node = getNode(node, pathname[i]);
        }
      }
      if ( node == null ) {
        DefaultLogger.logW("[" + i + "]Node is null!!!! ");
        // The segment index is logged so a broken path can be traced; the result is then "".
        break;
      }
        }

    if ( node == null ) return "";

    Node child = node.getFirstChild();
    if ( child == null ) return "";

        return child.getNodeValue();
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 지정한 엘리먼트의 개수를 구한다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 지정한 엘리먼트의 개수를 구한다.
   *
   * @param doc     문서
   * @param tagName 엘리먼트 이름
   * @return 지정한 엘리먼트의 개수
   */
  public static int getElementCount(Document doc, String tagName) {
    // Counts matching elements at any depth in the whole document.
    NodeList nodeList = doc.getElementsByTagName(tagName);

    if (nodeList != null)
      return nodeList.getLength();
    else
      return 0;
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 지정한 엘리먼트의 개수만큼 배열을 얻는다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 지정한 엘리먼트의 개수만큼 배열을 얻는다.
   *
   * @param doc     문서
   * @param tagName 엘리먼트 이름
   * @return 지정한 엘리먼트의 개수만큼 배열
   */
  public static String[] getElementValues(Document doc, String tagName) {
    // Array size and loop both use the same live list, so the lengths agree.
    int size = getElementCount(doc, tagName);
    String[] values = new String[size];

    NodeList nodeTmp = doc.getElementsByTagName(tagName);

    if (nodeTmp != null) {
      for (int i = 0; i < nodeTmp.getLength(); i++)
      {
        Node n = nodeTmp.item(i);
        Node cn =  n.getFirstChild();

        // Elements that are empty or whose first child is not text are given the placeholder
        // "----" rather than null.
        if (( cn != null ) && (cn.getNodeType() == Node.TEXT_NODE)
            && (cn.getNodeValue() != null)) values[i] = cn.getNodeValue();
        else values[i] =  "----";
      }
      return values;
    } else {
      return null;
    }
  }

  /**
   * 동일한 노드 이름을 가진 엘리먼트를 모두 얻는다.
   *
   * @param doc     문서
   * @param tagName 엘리먼트명
   * @return 노드 리스트
   */
  public static NodeList getElements(Document doc, String tagName) {
    return doc.getElementsByTagName(tagName);
  }

  ///////////////////////////////////////////////////////////////////////////////
  // 지정한 문서의 내용을 문자열로 얻는다.
  ///////////////////////////////////////////////////////////////////////////////

  /**
   * 지정한 문서의 내용을 문자열로 얻는다.
   *
   * @param doc  문서
   * @return 문서의 내용 문자열
   */
  public static String toString(Document doc) {
    // The default output encoding is euc-kr; it only sets the declared encoding and escaping,
    // since the result is a Java String.
    return toString(doc, "euc-kr");
  }

  /**
   * 지정한 문서의 내용을 문자열로 얻는다.
   *
   * @param doc 문서
   * @param encoding 문자집합
   * @return 문서의 내용 문자열
   */
  public static String toString(Document doc, String encoding) {
    return toString(doc, encoding, false);
  }

  /**
   * 지정한 문서의 내용을 문자열로 얻는다.
   *
   * @param doc 문서
   * @param encoding 문자집합
   * @param omitXMLDeclaration XML Declaration 출력여부
   * @return 문서의 내용 문자열
   */
  public static String toString(Document doc, String encoding, boolean omitXMLDeclaration) {
    try {
      // Output is indented by 4 with "\n" line endings; only the root element is serialized, so
      // any prolog comments or processing instructions are dropped.
      OutputFormat format = new OutputFormat(doc);
      format.setIndent(4);
      format.setLineSeparator("\n");
      format.setEncoding(encoding);
      format.setOmitXMLDeclaration(omitXMLDeclaration);          // xml 선언 부분 생략.
      StringWriter writer = new StringWriter();
      XMLSerializer serializer = new XMLSerializer(writer, format);
      serializer.asDOMSerializer();
      Element root = doc.getDocumentElement();
      serializer.serialize(root);

      return writer.toString();
    } catch (Exception e) {
      // Serialization errors are swallowed and turn into null without logging.
      return null;
    }
  }

  public static String pathToName(String path) {

    // Turns a slash path into a name by adding a leading underscore; "a/b" gives "_a_b".
    return "_"+path.replaceAll("/", "_");
  }

  /**
   * 지정한 문서의 내용을 문자열로 얻는다.
   *
   * @param doc 문서
   * @param omitXMLDeclaration XML Declaration 출력여부
   * @return 문서의 내용 문자열
   */
  public static String toString(Document doc, boolean omitXMLDeclaration) {
    try {
      // Unlike the encoding overloads, this uses the default format with no indentation or
      // encoding set.
      OutputFormat format = new OutputFormat(doc);
      format.setOmitXMLDeclaration(omitXMLDeclaration);          // xml 선언 부분 출력여부.
      StringWriter writer = new StringWriter();
      XMLSerializer serializer = new XMLSerializer(writer, format);
      serializer.asDOMSerializer();
      Element root = doc.getDocumentElement();
      serializer.serialize(root);

      return writer.toString();
    } catch (Exception e) {
      return null;
    }
  }
}

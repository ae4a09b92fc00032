/*
 * Loads one XML file into a DOM held in rootDoc, with external entities and external DTD loading
 * switched off. It then reads or rewrites parts of that document and saves it back through
 * XmlEasyView. The path constructor or setRootDoc must run first; without a parsed document,
 * lookups return empty or null results and edits return false. Changes made by updXMLAttr and
 * addTagwithoutNoValuetoList stay in memory until craeteXMLFile writes them.
 */
package com.cytalix.ef.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLUtil {

    /**
     * Null until a parse succeeds; shared by every reading, editing and saving method.
     */
    private Document rootDoc = null;

    public XMLUtil(){
        super();
    }

    public XMLUtil(String path){
        super();
        try{
            //DOM 생성을 위한 팩토리
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            //외부 엔티티 및 외부 DTD 로딩 차단
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fac.setExpandEntityReferences(false);
            //실제 DOM 생성해주는 객체
            DocumentBuilder deco = fac.newDocumentBuilder();
            //경로의 파일을 파싱해 Document 생성
            rootDoc = deco.parse(new File(path));

        }catch(Exception e){
            // A failed parse is only logged, so the object is still built, with rootDoc null.
            Logger.error(e, e.fillInStackTrace());
        }
    }

    /**
     * Returns false on failure. rootDoc is assigned only after parse returns, so a failed load
     * keeps whatever document was loaded before.
     */
    public boolean setRootDoc(String path){
        try{
            //DOM 생성을 위한 팩토리
            DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
            //외부 엔티티 및 외부 DTD 로딩 차단
            fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            fac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fac.setExpandEntityReferences(false);
            //실제 DOM 생성해주는 객체
            DocumentBuilder deco = fac.newDocumentBuilder();
            //경로의 파일을 파싱해 Document 생성
            rootDoc = deco.parse(new File(path));

            return true;
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
            return false;
        }
    }

    /**
     * @param targetTag
     *          :: target name
     * @return Map<String,Map<String,String>>
     *             Map<Node_Name, Map<Node_Attr, Node_Attr_Value>>
     *
     */
    public Map<String, HashMap<String,String>> paserXMLAttr(String targetTag){

        // Keyed by child element name across all matching targets, so a later child with the same
        // name replaces the earlier attribute map. Example: <a><x k="1"/><x k="2"/></a> with
        // targetTag "a" yields {x={k=2}}. Nodes named "#text" are skipped. A child such as a
        // comment has no attribute map, which raises an exception, and the map built up to that
        // point is returned.
        HashMap<String, HashMap<String,String>> parsedMap = new HashMap<String, HashMap<String,String>>();
        NodeList childList,selectedList = null;
        Node node = null;
        Node selectedNode = null;

        if(null != rootDoc){
            try{
                selectedList = rootDoc.getElementsByTagName(targetTag);

                for(int n=0; n < selectedList.getLength(); n++){
                    selectedNode = selectedList.item(n);

                    //:: 1. list selectedNode
                    childList = selectedNode.getChildNodes();
                    for(int i=0; i < childList.getLength(); i++){
                        node = childList.item(i);
                        if(!"#text".equals(node.getNodeName())){
                            //:: 2. node
                            HashMap<String,String> attrMap = new HashMap<String,String>();
                            for(int j=0; j <node.getAttributes().getLength(); j++){
                                //:: 3. attr
                                attrMap.put(node.getAttributes().item(j).getNodeName(), node.getAttributes().item(j).getNodeValue());
                            }
                            parsedMap.put(node.getNodeName(), attrMap);
                        }

                    }//end for
                }//end for for
                return parsedMap;
            }catch(Exception e){
                Logger.error(e, e.fillInStackTrace());
            }
        }
        return parsedMap;

    }

    /**
     * Returns an empty map for a null node, a text node, or a node whose attributes cannot be
     * read.
     */
    public Map<String,String> getTargetNodeAttr(Node targetNode){

        Map<String,String> returnMap = new HashMap<String,String>();

        try{
            if(null != targetNode && !"#text".equals(targetNode.getNodeName())){
                for(int i=0; i <targetNode.getAttributes().getLength(); i++){
                    returnMap.put(targetNode.getAttributes().item(i).getNodeName(), targetNode.getAttributes().item(i).getNodeValue());
                }
            }
        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }

        return returnMap;
    }

    /**
     * Looks only at the first element with that name and returns its live child list, text nodes
     * included. Returns null when no document is loaded or no element matches.
     */
    public NodeList getChildList(String targetTagName){

        NodeList returnList = null;

        try{
            if(null == rootDoc){
                return returnList;
            }

            NodeList targetList = rootDoc.getElementsByTagName(targetTagName);

            Node targetNode = targetList.item(0);

            if(null != targetNode){
                returnList = targetNode.getChildNodes();
            }

        }catch(Exception e){
            Logger.error(e, e.fillInStackTrace());
        }

        return returnList;
    }

    /**
     * Changes an existing attribute on the first element with that tag only. No new attribute is
     * added, yet the result is still true when the name is absent. Returns false when no document
     * is loaded or no element matches, because item(0) is then null and the call on it ends in the
     * catch.
     */
    public boolean updXMLAttr(String tag, String attr, String val){

        NodeList selectedList = null;

        if(null != rootDoc){


            selectedList = rootDoc.getElementsByTagName(tag);

            try{
                NamedNodeMap nodeAttrMap = selectedList.item(0).getAttributes();
                Node nodeAttr = null;
                for(int i=0; i<nodeAttrMap.getLength(); i++){
                    nodeAttr = nodeAttrMap.item(i);
                    if(attr.equals(nodeAttr.getNodeName())){
                        nodeAttr.setNodeValue(val);
                        return true;
                    }
                }
                return true;
            }catch(Exception e){
                Logger.error(e, e.fillInStackTrace());
                return false;
            }

        }

        return false;
    }

    /**
     *
     * @param targetName
     *          :: target Element name
     * @param tagName
     *          :: tag Element name
     * @param attrList
     *          :: List<Map<attrName,attrVal>>
     * @return boolean
     *
     */
    public boolean addTagwithoutNoValuetoList(String targetName, String tagName, List<HashMap<String,String>> attrList ){

        // Replaces all children of the first element named targetName with one empty element named
        // tagName per map in attrList; each map entry becomes an attribute. An empty list leaves
        // the target with no children. Returns false when no target exists or rootDoc is null, the
        // latter through the catch.
        NodeList targetNodeList = null ;
        String key = "";
        Element targetElement = null;
        NodeList childList = null;

        try{

            targetNodeList = rootDoc.getElementsByTagName(targetName);

            if (null == targetNodeList || targetNodeList.getLength() <= 0) {
                return false;
            }

            targetElement = (Element)targetNodeList.item(0);
            childList = targetElement.getChildNodes();

            //Remove originNode
            for(int i=childList.getLength()-1; i>=0; i--){
                // Removal runs from the last index down because childList is live. Removing index
                // 0 while counting up would shift the remaining nodes and skip every other one.
                targetElement.removeChild(childList.item(i));
            }

            Node tmpNode = null;
            Set<String> keySet = null;
            Iterator<String> iterator = null;
            for (HashMap<String,String> attrObj : attrList){

                // Elements are created from rootDoc so they belong to the document they are
                // appended to; DOM rejects a node owned by another document.
                tmpNode = rootDoc.createElement(tagName);
                keySet = attrObj.keySet();
                iterator = keySet.iterator();

                while (iterator.hasNext()) {
                    key = iterator.next();
                    ((Element)tmpNode).setAttribute(key, attrObj.get(key));
                }

                targetElement.appendChild(tmpNode);
            }

        	return true;

        }catch( Exception e ){
            Logger.error(e, e.fillInStackTrace());
        }

        return false;
    }

    /**
     * Writes the text built by XmlEasyView to savePath as UTF-8, replacing any existing file, and
     * returns false on any failure. The file is opened before the text is built, so a failure
     * while building, such as rootDoc being null, leaves an empty file.
     */
    public boolean craeteXMLFile(String savePath) {

        try {
            TransformerFactory tfFactory = TransformerFactory.newInstance();
            Transformer transformer;
            transformer = tfFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            //set output stream
            try (OutputStream os = new FileOutputStream(new File(savePath))) {

            //XML to text.
            XmlEasyView easyView = new XmlEasyView();
            // Only elements and their attributes reach the output; text content, comments and the
            // XML declaration do not.
            String xml = easyView.get(rootDoc);
            // Written as UTF-8, the encoding assumed for XML without a declaration.
            os.write(xml.getBytes("UTF-8"));


            //close stream.
            }

            return true;

        } catch (Exception e) {
            Logger.error(e, e.fillInStackTrace());
            return false;
        }

    }
}

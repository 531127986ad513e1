package WelveVex;

import java.util.Vector;

/**
 * Reads Field and Value elements and hands each field name with its list of codes to the listener.
 */
class FieldXmlHandler extends XmlParser {
    private SchemaEntry listener;
    private Vector values = null;
    private String fieldName = null;
    /**
     * Constructor
     *
     @param listener the receiver of the parsed field names and values.
      */
    public FieldXmlHandler(SchemaEntry listener) {
          super(null, new Object());
          this.listener = listener;
      }
    /**
     * 执行本XML的解析，并将结果作为本加载器的监听程序的参数进行内容的填充。
     *
     @param xmlFileName XML文件名称。
     */
    public void parse(String xmlFileName) {
          // Clears state left by an earlier parse so a new file starts with no open field.
          fieldName = null;
          values = null;
          resetParser();
          this.setBuildDom(false);
          parseFile(xmlFileName);
      }
    
    /**
     * 处理XML的开始节点事件，
     * 当遇到【Field】则将开始一个新的字段内容，并填充本字段的名称值；
     * 当遇到【Value】则将其Code属性值加入当前字段的取值列表。
     *
     @param namespaceURI the name space URI, ignore it!
     @param localName the local name.
     @param qName the full name
     @param isEmptyElem the elements are empty, ignore it!
     */
      @Override
      public void fireStartElement(String namespaceURI, String localName,
                        String qName, boolean isEmptyElem) {
          // Element names are matched without regard to case. A Value outside any Field finds
          // values null and throws.
          if ( localName.equalsIgnoreCase("Field") ) {
              this.values = new Vector();
              this.fieldName = this.getAttributeValue("Name");
          } else if ( localName.equalsIgnoreCase("Value") ) {
              this.values.add(this.getAttributeValue("Code"));
          }
      }
       /**
       * 处理XML的结束节点事件，
       * 当遇到【Field】则将字段名称以及对应的取值之列表一并加入到监控程序的参数之中。
       *
       @param namespaceURI the name space URI, ignore it!
       @param localName the local name.
       @param qName the full name
       @param isEmptyElem the elements are empty, ignore it!
       */
      @Override
      public void fireEndElement(String namespaceURI, String localName,
                      String qName, boolean isEmptyElem) {
          // The end event is matched on localName, as the start event is, so a namespace
          // prefix does not change the match.
          if ( localName.equalsIgnoreCase("Field") ) {
              // A Field with no Value children passes an empty list, not null.
              this.listener.putValues(this.fieldName, this.values);
              this.fieldName = null;
              this.values = null;
          }
      }
    
  }

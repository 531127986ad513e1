/*
 * Builds an EDI transaction definition from a records file. The file is parsed into an
 * ObjectScope, the root RecordNode becomes the first segment, and its descendants become segments
 * or loops after it. Each segment's fields come from the scope entry matching the record's tag, so
 * every tag in the record tree needs an entry. Segment and loop names go through uniqueName with
 * the elementNames table, which one builder shares across all its calls.
 */
package WelveVex;

import java.util.Hashtable;
import java.util.Vector;

class EdiMessageBuilder extends ResultBase {
   /**
    * Passed to every uniqueName call for segment and loop names. It is never reset, so it spans
    * every message built by this instance.
    */
   private Hashtable elementNames = new Hashtable<>();

   public EdiTransactionDef buildMessage(String fileName) throws SqlException {
      ObjectScope scope = RecordsFileParser.parseFile(fileName);
      EdiTransactionDef transaction = new EdiTransactionDef();
      // Scope id 0 selects X12 and 1 selects EFACT; any other id leaves the spec name unset.
      switch (scope.getId()) {
         case 0:
            transaction.setSpecName("X12");
            break;
         case 1:
            transaction.setSpecName("EFACT");
      }

      transaction.setDocType(scope.getName());
      transaction.setVersion(scope.getOwner());
      // For example, spec EFACT, version V2 and doc type ORDERS give the name EFACT_V2_ORDERS.
      transaction.setName(transaction.getSpecName() + "_" + transaction.getVersion() + "_" + transaction.getDocType());
      this.writeSegmentGroup(transaction, scope, scope.getParent());
      return transaction;
   }

   /**
    * Writes the root record as a plain segment with its own occurrence limits. Each child then
    * goes through writeLoopGroup into the same parent, so the children are siblings of the root
    * segment rather than nested in it.
    */
   private void writeSegmentGroup(EdiLoopItem parent, ObjectScope scope, RecordNode record) {
      SequenceSegment segment = new SequenceSegment();
      segment.setName(StringUtil3.uniqueName(this.elementNames, record.getTag(), false));
      segment.setTag(record.getTag());
      segment.setMinOccurs(record.getMinOccurs());
      segment.setMaxOccurs(record.getMaxOccurs());
      NamedNode3 entry = scope.getEntry(record.getTag());
      // A tag with no scope entry aborts the whole build with a generic error; writeLoopGroup does
      // the same.
      if (entry == null) {
         throw StringUtil3.genericError("Could not find segment " + record.getTag());
      } else {
         this.writeFields(segment, entry);
         parent.addChild(segment);
         Vector children = record.getChildren();

         // Every child except the last is handled here and the last one after the loop; a record
         // with no children has nothing more to write.
         for (int index = 0; index < children.size() - 1; ++index) {
            RecordNode child = (RecordNode)children.get(index);
            this.writeLoopGroup(parent, scope, child);
         }

         if (!children.isEmpty()) {
            RecordNode last = (RecordNode)children.get(children.size() - 1);
            this.writeLoopGroup(parent, scope, last);
         }
      }
   }

   /**
    * A looping record gets an EdiLoopDef that receives the segment and then, recursively, the
    * record's children. A non-looping record becomes a single segment with its own limits, and its
    * children are not written.
    */
   private void writeLoopGroup(EdiLoopItem parent, ObjectScope scope, RecordNode record) {
      SequenceSegment segment = new SequenceSegment();
      segment.setMinOccurs(record.getMinOccurs());
      segment.setMaxOccurs(record.getMaxOccurs());
      segment.setTag(record.getTag());
      segment.setName(StringUtil3.uniqueName(this.elementNames, record.getTag(), false));
      if (record.isLoop()) {
         // a looping segment is wrapped in its own loop, which takes over the occurrence limits
         EdiLoopDef loop = new EdiLoopDef();
         loop.setName(StringUtil3.uniqueName(this.elementNames, record.getTag() + "Loop", true));
         loop.setMaxOccurs(record.getMaxOccurs());
         loop.setMinOccurs(record.getMinOccurs());
         segment.setMinOccurs(1);
         segment.setMaxOccurs(1);
         // The loop is attached before the entry lookup below. From here on, writes go into the
         // loop instead of the original parent.
         parent.addChild(loop);
         parent = loop;
      }

      NamedNode3 entry = scope.getEntry(record.getTag());
      if (entry == null) {
         throw StringUtil3.genericError("Could not find segment " + record.getTag());
      } else {
         this.writeFields(segment, entry);
         parent.addChild(segment);
         if (record.isLoop()) {
            Vector children = record.getChildren();

            for (int index = 0; index < children.size(); ++index) {
               RecordNode child = (RecordNode)children.get(index);
               this.writeLoopGroup(parent, scope, child);
            }
         }

      }
   }

   /**
    * Copies the entry's child nodes into the segment in order and skips any node named BOTSID.
    * Nodes with children become composites; the others become simple elements.
    */
   private void writeFields(SequenceSegment segment, NamedNode3 entry) {
      Vector fields = entry.getChildren();

      for (int index = 0; index < fields.size(); ++index) {
         GroupNode field = (GroupNode)fields.get(index);
         if (!StringUtil3.equalsNullSafe("BOTSID", field.getName())) {
            ColumnDescriptor node;
            if (field.hasChildren()) {
               node = this.buildCompositeField(field);
            } else {
               node = this.buildSimpleField(field);
            }

            segment.addChildNode(node);
         }
      }

   }

   /**
    * Composite children are built as simple elements and then renamed from the composite name and
    * their 1-based position, so three children get positions 1, 2 and 3.
    */
   private ElementGroup buildCompositeField(GroupNode field) {
      ElementGroup composite = new ElementGroup();
      composite.setName(this.toSafeName(field.getName()));
      ((ColumnDescriptor)composite).setOrder(this.toMandatoryFlag(field.getSeparator()));
      Vector children = field.getChildren();

      for (int index = 0; index < children.size(); ++index) {
         GroupNode child = (GroupNode)children.get(index);
         SchemaSimpleType element = this.buildSimpleField(child);
         element.setName(StringUtil3.appendTwoDigits(composite.getName(), index + 1));
         composite.addChild(element);
      }

      return composite;
   }

   /**
    * Length limits come from the field's min and max occurrence values, and the type code is
    * derived from the field's text.
    */
   private SchemaSimpleType buildSimpleField(GroupNode field) {
      SchemaSimpleType element = new SchemaSimpleType();
      element.setName(this.toSafeName(field.getName()));
      element.setMinLength(field.getMinOccurs());
      element.setMaxLength(field.getMaxOccurs());
      element.setTypeCode(StringUtil3.typeCode(field.getText()));
      ((ColumnDescriptor)element).setOrder(this.toMandatoryFlag(field.getSeparator()));
      return element;
   }

   /**
    * Replaces every '#' with '_', so 'A#1' becomes 'A_1'.
    */
   private String toSafeName(String name) {
      return name.replace('#', '_');
   }

   private int toMandatoryFlag(char flag) {
      if (flag == 'M') {
         return 1;
      } else {
         return 0;
      }
   }
}

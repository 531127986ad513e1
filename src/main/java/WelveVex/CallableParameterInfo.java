package WelveVex;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a stored procedure, in their order: what the provider reports for a
 * procedure, what a callable statement binds and what its parameter metadata reads. An item is a
 * ProcedureParamInfo, or a ColumnDescriptor where a statement put one in; either is read through
 * the accessors by its zero-based position. The direction codes are those of ProcedureParamInfo.
 *
 * Besides the filter kinds of ColumnCollection, kind 6 keeps the items whose field differs from
 * the pattern (the "Direction" filters of the metadata queries).
 */
public class CallableParameterInfo extends ColumnCollection {

   public CallableParameterInfo() {
      super((Object[]) null);
   }

   public CallableParameterInfo(ProcedureParamInfo[] params) {
      super((Object[]) params);
   }

   // ------------------------------------------------------------------ items

   public int getParamCount() {
      return this.items.size();
   }

   public int getParameterCount() {
      return this.items.size();
   }

   public ProcedureParamInfo getParam(int index) throws DatabaseException {
      return this.param(index);
   }

   /**
    * The item at the index as a ColumnDescriptor.
    */
   public ColumnDescriptor getAt(int index) throws DatabaseException {
      return toDescriptor(this.item(index));
   }

   public List<ProcedureParamInfo> getParameters() {
      List<ProcedureParamInfo> list = new ArrayList<ProcedureParamInfo>(this.items.size());
      for(Object item : this.items) {
         list.add(toParamInfo(item));
      }
      return list;
   }

   /**
    * The items as ColumnDescriptors, in their order.
    */
   public List<ColumnDescriptor> getColumns() {
      List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>(this.items.size());
      for(Object item : this.items) {
         list.add(toDescriptor(item));
      }
      return list;
   }

   @Override
   public ProcedureParamInfo[] toArray() {
      return this.getParameters().toArray(new ProcedureParamInfo[0]);
   }

   // ------------------------------------------------------------------ fields by position

   public String getParameterId(int index) throws DatabaseException { return this.param(index).getId(); }
   public String getCatalogName(int index) throws DatabaseException { return this.param(index).getCatalogName(); }
   public String getSchemaName(int index) throws DatabaseException { return this.param(index).getSchemaName(); }
   public String getProcedureName(int index) throws DatabaseException { return this.param(index).getProcedureName(); }
   public String getParameterName(int index) throws DatabaseException { return this.param(index).getParameterName(); }
   public String getParamName(int index) throws DatabaseException { return this.param(index).getName(); }
   public String getColumnName(int index) throws DatabaseException { return this.param(index).getName(); }
   public int getOrdinal(int index) throws DatabaseException { return this.param(index).getOrdinal(); }
   public int getDirection(int index) throws DatabaseException { return this.param(index).getDirection(); }
   public int getParamMode(int index) throws DatabaseException { return this.param(index).getDirection(); }
   /** The java.sql.Types code of the parameter. */
   public int getDataType(int index) throws DatabaseException { return this.param(index).getDataType(); }
   public int getParamType(int index) throws DatabaseException { return this.param(index).getDataType(); }
   public int getPrecision(int index) throws DatabaseException { return this.param(index).getPrecision(); }
   public int getScale(int index) throws DatabaseException { return this.param(index).getScale(); }
   public boolean isNullable(int index) throws DatabaseException { return this.param(index).getNullable(); }
   public String getDefaultValue(int index) throws DatabaseException { return this.param(index).getDefaultValue(); }

   /**
    * An extra attribute of the parameter, such as "IsArray"; null when it has none. Only a
    * ColumnDescriptor item carries extra attributes.
    */
   public String getAttribute(int index, String name) throws DatabaseException {
      Object item = this.item(index);
      return (item instanceof ColumnDescriptor) ? ((ColumnDescriptor) item).getProperty(name) : null;
   }

   // ------------------------------------------------------------------ ColumnCollection hooks

   @Override
   protected String getColumnName(Object item) {
      return item == null ? null : toParamInfo(item).getName();
   }

   /**
    * The fields the metadata filters read: CatalogName, SchemaName, ProcedureName, ColumnName
    * and Direction; any other field reads the parameter's name.
    */
   @Override
   protected String getColumnNameWithExtra(Object item, String field) {
      ProcedureParamInfo p = toParamInfo(item);
      if(p == null) {
         return null;
      }
      if("CatalogName".equalsIgnoreCase(field)) {
         return p.getCatalogName();
      } else if("SchemaName".equalsIgnoreCase(field)) {
         return p.getSchemaName();
      } else if("ProcedureName".equalsIgnoreCase(field)) {
         return p.getProcedureName();
      } else if("Direction".equalsIgnoreCase(field)) {
         return String.valueOf(p.getDirection());
      }
      return p.getName();
   }

   @Override
   protected boolean matches(Object item, int kind, String pattern, String field) {
      if(kind == 6) {
         String value = this.columnValueObject(item, field);
         return value == null ? pattern != null : !value.equalsIgnoreCase(pattern);
      }
      return super.matches(item, kind, pattern, field);
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareNamesIgnoreCase(this.getColumnName(first), this.getColumnName(second));
   }

   // ------------------------------------------------------------------ items of either kind

   private Object item(int index) throws DatabaseException {
      if(index < 0 || index >= this.items.size()) {
         throw new DatabaseException("CallableParameterInfo", Messages3.format("Invalid index [{0}].", Integer.valueOf(index)));
      }
      return this.items.get(index);
   }

   private ProcedureParamInfo param(int index) throws DatabaseException {
      return toParamInfo(this.item(index));
   }

   private static ProcedureParamInfo toParamInfo(Object item) {
      if(item == null || item instanceof ProcedureParamInfo) {
         return (ProcedureParamInfo) item;
      }
      ColumnDescriptor d = (ColumnDescriptor) item;
      return new ProcedureParamInfo(d.getIndex(), d.getIdentifier(), d.getCatalogName(), d.getSchemaName(),
            d.getProcedureName(), d.getName(), d.getDirection(), d.getSqlType(), d.getLength(), d.getPrecision(),
            d.getScale(), d.isNullable(), d.isRequired(), d.getTypeName(), d.getDescription(), d.getDefaultValue());
   }

   private static ColumnDescriptor toDescriptor(Object item) {
      if(item == null || item instanceof ColumnDescriptor) {
         return (ColumnDescriptor) item;
      }
      ProcedureParamInfo p = (ProcedureParamInfo) item;
      return new ColumnDescriptor(p.getOrdinal(), p.getId(), p.getCatalogName(), p.getSchemaName(),
            p.getProcedureName(), p.getName(), p.getDirection(), p.getDataType(), p.getLength(), p.getPrecision(),
            p.getScale(), p.getNullable(), false, p.getTypeName(), p.getDescription(), p.getDefaultValue());
   }
}

package WelveVex;

import java.util.Vector;

/**
 * Implementation of Operation that executes an RSB endpoint.
 */
public class RemoteOperation implements PacketHandler, OperationDefinition {
    private String operationName;
    private String endpointName;
    private String endpointText = "";
    private String description = "";
    private Metadata params = new Metadata();
    private Visitable2 endpoint;
    private OperationInfo info = null;
    private PacketHandler handler = null;

    /**
     * Create instance with EndPoint given as a complete text path with params.
     * @param ending endpoint
     * @throws DatabaseException if an error occurs
     */
    public RemoteOperation(String ending) throws DatabaseException {
        endpointText = ending;
        // The path's query parameters go into params and the rest becomes the endpoint name.
        endpointName = TextUtil.extractQueryParams(endpointText, params);
        operationName = endpointName;
    }

    /**
     * Create instance with parsed out Endpoint.
     * @param ep parsed out endpoint
     * @throws DatabaseException if an error occurs
     */
    public RemoteOperation(
        Visitable2 ep) throws DatabaseException {
        endpoint = ep;
        // A ready endpoint uses its class name as endpoint name and the fixed operation name
        // "RSBOperation".
        endpointName = TextUtil.getClassName(endpoint);
        operationName = "RSBOperation";
    }

    /**
     * Get information about this operation.
     * @param context context
     * @return OperationInfo
     * @throws DatabaseException if a metadata error occurs
     */
    @Override
    public OperationInfo getInfo(ScriptExecutionContext context) throws DatabaseException {
        if (endpoint == null) {
            // The endpoint is resolved lazily by name from the context's scope and kept.
            endpoint = context.getSourceScope(endpointName);
        }

        // Operation info is built once and cached; later calls return the same object.
        if (info == null) {
            info = new OperationInfo(null, operationName);

            String infoText = endpoint.describe();

            if (infoText != null) {
                info.loadFromFiles(new String[] { infoText });
            }
        }

        return info;
    }

    /**
     * Set the description.
     * @param description description
     */
    @Override
    public void setPath(String description) {
        this.description = description;
    }

    /**
     * Execute internal operation.
     * @param context context
     * @param ignore  not used
     * @throws DatabaseException if an error occurs
     */
    @Override
    public void execute(ScriptExecutionContext context,
        boolean ignore) throws DatabaseException {
        // Parameters restart on each run from the endpoint path and description.
        params = new Metadata();

        if (endpoint == null) {
            endpoint = context.getSourceScope(endpointName);
        }

        TextUtil.extractQueryParams(endpointText + description, params);

        executeOperation(endpoint, context);
    }

    private void invoke(Visitable2 local,
        ProcedureInvoker localInvoker) throws DatabaseException {
        int commandIndex = ProviderSession.indexOfCommand(local);

        // A command registered in the session gets a copied result row and replays each stored
        // parameter table through the invoker; otherwise the endpoint is visited directly.
        if (commandIndex != -1) {
            ProviderSession.setCommandResult(new Row(((Row)
                        localInvoker.getRoot()).getItem().select("*", true)),
                commandIndex);

            MetadataTable[] itemTable = ProviderSession.getCommandParams(commandIndex);

            for (int i = 0; i < itemTable.length; i++) {
                localInvoker.getCurrent().copyFrom(itemTable[i]);
                localInvoker.flush();
            }
        } else {
            local.accept(localInvoker);
        }
    }

    /**
     * Execute an RSBOperation.
     * @param local local
     * @param context context
     * @throws DatabaseException if an error occurs
     */
    public void executeOperation(Visitable2 local,
        ScriptExecutionContext context)
        throws DatabaseException {
        // create OperationInfo
        if (info == null) {
            info = new OperationInfo(null, operationName);

            String infoText = local.describe();

            if (infoText != null) {
                info.loadFromFiles(new String[] { infoText });
            }
        }

        // Mode "info" only writes the operation description and executes nothing.
        if ((context.options.timeZone == null) || !context.options.timeZone.equals("info")) {
            // create action context
            Row actionContext;

            String prefix = null;

            params.merge(context.currentContext());

            Metadata initItem = info.buildInfoItem(
                    params, context);

            // Non-strict info also lets parameters it did not declare through to the action
            // context.
            if (!info.strict) {
                initItem.merge(params);
            }

            actionContext = new Row(initItem);

            Row items = new Row(context.currentItem());
            
            Row data = new Row(context.currentData());
            
            Metadata item = context.currentData();

            prefix = info.getDefaultPrefix();

            // set current StackElement event handler
            handler = context.currentCallback();

            if (!TextUtil.isNullOrEmpty(prefix)) {
                items.setPrefix(prefix);
            }
            
            // create Invoker and execute
            try {
                // "_path" holds the current scope during the call and is cleared in finally, even
                // on error.
                item.setValue("_path",
                    (String) context.scopeStack.peek());

                invoke(local,
                    new ProcedureInvoker(context,
                        actionContext, items, data, this));
            } catch (Exception ex) {
                // Location and read-only errors pass unchanged; a database error without SQL
                // state, or any other error, is rewrapped with the endpoint name in colon form.
                if (ex instanceof CodeLocationException) {
                    throw(CodeLocationException) ex;
                } else if (ex instanceof ReadOnlyItemException) {
                    throw(ReadOnlyItemException) ex;
                } else if (ex instanceof DatabaseException) {
                    if ((((DatabaseException) ex).getSqlState() == null) ||
                            (((DatabaseException) ex).getSqlState()
                                                     .length() == 0)) {
                        throw new DatabaseException(TextUtil.toColonName(endpointName),
                            ((DatabaseException) ex).getMessage(), ex);
                    } else {
                        throw(DatabaseException) ex;
                    }
                }

                throw new DatabaseException(TextUtil.toColonName(endpointName),
                    ex.getMessage(), ex);
            } finally {
                item.setValues("_path", (Vector) null);
            }
        } else {
            // output request context
            info.writeResponse(context);
        }
    }

    /**
     * Pass a notification on to the current handler.
     * @param context context
     * @param item data item
     * @throws DatabaseException error
     */
    @Override
    public void handle(ScriptExecutionContext context,
        Appender item) throws DatabaseException {
        if (handler != null) {
            Metadata ds = context.getDataItem();

            Metadata dsRO = context.currentData();

            // When the writable data item differs from the current one, current values are merged
            // in before the handler sees them.
            if (ds != dsRO) {
                ds.merge(dsRO);
            }

            handler.handle(context, item);
        }
    }
}

package MelroLor;

final class ExpressionRewriteVisitor implements ExpressionVisitor {
    /**
     * Passed unchanged as the second argument of every UniqueNameRewriter.a call made by
     * visit(TerminalExpression); secondSet is always the third.
     */
    private final ObjectList<Formatter> firstSet;
    private final ObjectList<Formatter> secondSet;

    public ExpressionRewriteVisitor(ObjectList<Formatter> firstSet, ObjectList<Formatter> secondSet) {
        this.firstSet = firstSet;
        this.secondSet = secondSet;
    }

    @Override
    public void visit(Formatter table) throws OlapException {
    }

    @Override
    public void visit(SqlStatement statement) throws OlapException {
    }

    @Override
    public void visit(ColumnReference column) throws OlapException {
    }

    @Override
    public void visit(TerminalExpression terminal) throws OlapException {
        // Only a CallExpression with a ColumnReference on both sides is handled; a literal or
        // nested expression on either side returns before either column is touched.
        if (terminal instanceof CallExpression) {
            CallExpression call = (CallExpression) terminal;
            if (!(call.getLeft() instanceof ColumnReference)) {
                return;
            }
            if (!(call.getRight() instanceof ColumnReference)) {
                return;
            }
            ColumnReference first = (ColumnReference) call.getLeft();
            ColumnReference second = (ColumnReference) call.getRight();
            UniqueNameRewriter.a(first, firstSet, secondSet);
            UniqueNameRewriter.a(second, firstSet, secondSet);
        }
    }

    @Override
    public void visit(LiteralNode literal) throws OlapException {
    }

    public static void rewriteQuery(Formatter table, ObjectList<Formatter> tables) throws OlapException {
        if (table.getSubquery() != null) {
            BlockMarker block = table.getSubquery();
            try {
                applyVisitors(block, tables);
            } catch (Exception e) {
                // Any failure, checked or unchecked, is rethrown as an SQL-category error carrying
                // the message StringUtils.getErrorMessage takes from the cause.
                throw ErrorFactory.create(e, new ErrorInfo(ErrorCategory.SQL, StringUtils.getErrorMessage(e)));
            }
        } else if (table.getNested() != null) {
            Formatter parent = table.getNested();
            try {
                // The wrapper QueryRequest's first list holds a single WildcardMember and it
                // carries the nested Formatter, so the passes run over a wildcard query on that
                // source; a table with neither a subquery nor a nested source is left unchanged.
                ObjectList visitors = new ObjectList();
                visitors.add(new WildcardMember());
                applyVisitors(new QueryRequest(
                        visitors,
                        null,
                        null,
                        new ObjectList(),
                        new ObjectList(),
                        false,
                        parent,
                        new ObjectList(),
                        false,
                        null,
                        null,
                        false,
                        null), tables);
            } catch (Exception e) {
                throw ErrorFactory.create(e, new ErrorInfo(ErrorCategory.SQL, StringUtils.getErrorMessage(e)));
            }
        }
    }

    private static void applyVisitors(BlockMarker block, ObjectList<Formatter> tables) throws Exception {
        ObjectList visitors;
        // A null or empty tables argument still gives both passes a non-null empty list.
        if (tables != null && tables.size() > 0) {
            visitors = (ObjectList) tables.clone();
        } else {
            visitors = new ObjectList();
        }
        block.accept(new VisitorChain(visitors, new NameResolver()));
        block.accept(new UniqueNameRewriter(visitors));
    }
}

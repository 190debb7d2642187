package MelroLor;

final class ExpressionRewriteVisitor implements ExpressionVisitor {
    private final ExprList<TableMetadata> firstSet;
    private final ExprList<TableMetadata> secondSet;

    public ExpressionRewriteVisitor(ExprList<TableMetadata> firstSet, ExprList<TableMetadata> secondSet) {
        this.firstSet = firstSet;
        this.secondSet = secondSet;
    }

    @Override
    public void a(TableMetadata table) throws ExecutionException {
    }

    @Override
    public void a(Statement2 statement) throws ExecutionException {
    }

    @Override
    public void a(ColumnReference column) throws ExecutionException {
    }

    @Override
    public void a(TerminalExpression terminal) throws ExecutionException {
        if (terminal instanceof CallExpression) {
            CallExpression call = (CallExpression) terminal;
            if (!(call.e() instanceof ColumnReference)) {
                return;
            }
            if (!(call.f() instanceof ColumnReference)) {
                return;
            }
            ColumnReference first = (ColumnReference) call.e();
            ColumnReference second = (ColumnReference) call.f();
            UniqueNameRewriter.a(first, firstSet, secondSet);
            UniqueNameRewriter.a(second, firstSet, secondSet);
        }
    }

    @Override
    public void a(LiteralNode literal) throws ExecutionException {
    }

    public static void rewriteQuery(TableMetadata table, ExprList<TableMetadata> tables) throws ExecutionException {
        if (table.p()) {
            BlockMarker block = table.g();
            try {
                applyVisitors(block, tables);
            } catch (Exception e) {
                throw ErrorFactory.a(e, new ErrorInfo(ErrorCategory.SQL, StringUtils.a(e)));
            }
        } else if (table.q()) {
            TableMetadata parent = table.f();
            try {
                ExprList visitors = new ExprList();
                visitors.add(new WildcardMember());
                applyVisitors(new QueryRequest(
                        visitors,
                        null,
                        null,
                        new ExprList(),
                        new ExprList(),
                        false,
                        parent,
                        new ExprList(),
                        false,
                        null,
                        null,
                        false,
                        null), tables);
            } catch (Exception e) {
                throw ErrorFactory.a(e, new ErrorInfo(ErrorCategory.SQL, StringUtils.a(e)));
            }
        }
    }

    private static void applyVisitors(BlockMarker block, ExprList<TableMetadata> tables) throws Exception {
        ExprList visitors;
        if (tables != null && tables.size() > 0) {
            visitors = (ExprList) tables.clone();
        } else {
            visitors = new ExprList();
        }
        block.a(new VisitorChain(visitors, new NameResolver()));
        block.a(new UniqueNameRewriter(visitors));
    }
}

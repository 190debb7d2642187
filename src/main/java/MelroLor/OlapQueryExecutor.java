/*
 * Runs a SELECT or pass-through MDX request against an OLAP data source through an XMLA execute
 * command and returns its rows page by page. executeQuery picks one of three paths from what the
 * request's StateStore holds. It can continue an iterator left by an earlier page or rebuild the
 * iterator from saved RetryState properties. Otherwise it translates the statement into MDX or
 * DAX, fills the shared properties with the command, catalog and paging parameters, and starts a
 * new iterator. mapMemberNames records which result columns stand for which level or measure
 * names. fetchRows pulls at most one page, sets a next-page token on the PageProvider and saves
 * retry state on the first page. The StateStore carries the iterator, the member types and the
 * retry state between requests for the same query.
 */
package MelroLor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class OlapQueryExecutor
   extends MetadataBase
   implements RestrictionAware, CatalogAware
{
   /**
    * While true, processRow fills memberNameMap from metadata rows; it is switched off on the MDX
    * path and before the data query's iterator is created.
    */
   private boolean pendingMapping = true;
   
   // rowIterator is populated either from a newly queried rowset, or with a rowset continued from a previous query
   protected Rowset rowIterator;
   /**
    * Maps a level unique name to a map from lowercased caption to member unique name; processRow
    * only overwrites entries whose level and caption keys are already present.
    */
   private Hashtable<String, Hashtable<String, String>> memberNameMap = new Hashtable<String, Hashtable<String, String>>();
   /**
    * Maps a result column name to the mapped name it copies from. mapMemberNames fills it when a
    * second column points at an already mapped level, and applyPendingKeys reads it on data rows.
    */
   private Hashtable<String, String> pendingKeyMap = null;
   
   /**
    * True when AccessChecker treats the statement as pass-through MDX. In that case no SELECT
    * translation, offset and limit parameters or retry state are used.
    */
   protected boolean mdx = false;
   /**
    * Row cap used while paging, where 0 or less means no cap. It is set from the request range
    * only when a non-MDX page is continued.
    */
   private int maxRows = 0;
   
   // temporary hashtable for look up member types using unique member names.
   protected Hashtable<String, Integer> memberTypes = new Hashtable<String, Integer>();
   
   /**
    * Created on the first non-DAX translation and then reused with each newly discovered set of
    * members.
    */
   protected MdxBuilder mdxBuilder;
	
    @Override
    public String getName()
    {
        return "";
    }
    
	@Override
	public void execute(Request request) throws OlapException
	{
		// Restrictions are written into properties before executeQuery reads those properties to
		// build the command.
		initialize(request);
		
		// Determine restrictions and store them as properties
		RequestInitializer.applyRestrictions(request, properties, connection);
        
		// Continue with execution
		executeQuery(request);
	}
	
    protected MemberLevelsQuery createDiscoverer()
    {
        return new MemberLevelsQuery();
    }
    
    public void executeQuery(Request request) throws OlapException
    {
    	// The attribute is unboxed, so it must be present. A value of 2 asks for the schema only:
    	// this adds the schemaonly property and, on the SQL path, a limit parameter of 0.
    	boolean schemaOnly = ((Integer)request.getAttribute("behavior")).intValue() == 2;
        
        if (schemaOnly)
        {
        	properties.put("schemaonly", "true");
        }
        
    	RequestHolder requestHolder = (RequestHolder)request.getAttribute("query");
    	String query = null;
    	StateStore stateStore = (StateStore)request.getAttribute("statestore");
        
        // Present only if the first page of this query reached the end of fetchRows and stored it
        // there.
        RetryState retryState = (RetryState)stateStore.get("retrystate");
        
        IteratorHolder unconsumedRowIterator = (IteratorHolder)stateStore.get("iterator");
        
        if (unconsumedRowIterator != null)
            rowIterator = unconsumedRowIterator.rowset;
        
        // the member types the query's first page finds, kept for its next pages
        if (stateStore.get("membertypes") == null)
            stateStore.put("membertypes", memberTypes);
        // The first request stores its own table and each later request swaps the field for that
        // stored table, so mapMemberNames and later pages share one instance.
        memberTypes = (Hashtable<String, Integer>)stateStore.get("membertypes");
    
		ParsedStatement qp = (ParsedStatement)request.getAttribute("statement");
		mdx = AccessChecker.isPassThrough(connection, qp);
    
        // CASE #1: (PAGINATION) rowIterator exists, and no retry required.
        if (rowIterator != null && !StringUtils.isEmpty(request.getValue("rows@next")))
        {
            // rows@next holds the token fetchRows set on the previous page, that is the number of
            // rows already returned, and it becomes the offset here. An exhausted iterator yields
            // nothing, and the query is still not run again.
            if (rowIterator.hasNext())
            {
                sessionIdPending = false;
    
    			if(!mdx)
                	maxRows = requestHolder.getRange().getLimit();
                    
                fetchRows(stateStore, (PageProvider)request.getAttribute("pageprovider"), retryState, StringUtils.toInt(request.getValue("rows@next"), 0));
            }
                
    		return;
        }
        
        // CASE #2: (RETRY) retryState exists, and rowIterator not exists (not pagination)
        if (rowIterator == null && retryState != null)
        {
    		// Restore the saved properties from the retry state
    		retryState.restore(properties);
            
    		// Re-executes the command from the restored properties instead of translating the
    		// statement again. rowIterator is now set, so the fresh-query block below is skipped.
    		createRowIterator(request);
            
    		fetchRows(stateStore, (PageProvider)request.getAttribute("pageprovider"), retryState, 0);
        }
        
        if (rowIterator == null && retryState == null)
        {
    		boolean hasResults = true;
    		MetadataReader md; 
            
            String catalog = null;
            String schema;
            
			Object identity = null;
            
			md = MetadataReader.forConnection(request, properties, true);
			
			if (mdx)
			{
				catalog = resolveCatalog(request);
				
				query = requestHolder.getText();
                
                ParameterList params = (ParameterList)request.getAttribute("parameters");
                
                if (params != null)
                {
                	// Parameters are bound into the MDX text and also written as indexed paramname
                	// and paramvalue pairs at their list positions 0 to n-1.
                	query = AccessChecker.bindParameters(query, params);
                    
                    for (int i=0; i < params.size(); i++)
                    {
                        QueryParameter par = params.get(i);
                        
                        properties.setIndexedProperty("paramname", par.getName(), i);
                        properties.setIndexedProperty("paramvalue", par.getValue(), i);
                    }
                }
                
                pendingMapping = false;
                
                properties.put("schemawithresults", "true");
			}
			else
			{
				if (requestHolder.getType() != StatementType.SELECT)
			   {
					throw ErrorFactory.create("SqlException", "Only SELECT statements are currently supported.", new Object[0]);
			   }
                
                QueryRequest exp = (QueryRequest)requestHolder.getValue();
                
    			catalog = exp.getTable().getCatalog();
    			schema = exp.getTable().getSchema();
                
    			if(StringUtils.isEmpty(catalog))
    			{
                    catalog = resolveCatalog(request);
    			}
                
                CatalogUtils.applyCatalog(md, catalog, properties);
                
    			// Look up catalog and schema from the data source when either is missing
    			if (StringUtils.isEmpty(catalog) || StringUtils.isEmpty(schema))
    			{
    				// Cube descriptors for the main table supply the missing parts and the first
    				// descriptor wins. An OlapException passes through unchanged; any other
    				// exception is wrapped.
    				CubeInfo[] cubes;
    				
    				try {
    					cubes = connection.getCubeDescriptors(catalog, schema, exp.getMainTableName());
    				} catch (OlapException ex)
    				{
    					throw ex;
    				} catch (Exception ex)
    				{
    					throw ErrorFactory.wrap(ex);
    				}
    				
    				if (cubes.length == 0)
    				{
    					throw ErrorFactory.create(new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, "Could not determine catalog and schema for " + exp.getTable().getFullName()));
    				}
                    
    				catalog = cubes[0].getCatalog();
    				schema = cubes[0].getSchema();
    			}
                
                // Applied again because the lookup above may have replaced the catalog.
                CatalogUtils.applyCatalog(md, catalog, properties);
    			
    			if (isDaxMode(connection))
    			{
    				// Security check for the tables involved
    				Formatter tm = exp.getTable();
    				
    				// Follows the join chain so each joined table is checked too; missing catalog
    				// or schema parts are qualified with the query-level values.
    				while (tm != null)
    				{
    					String pCat = StringUtils.qualifiedName(tm.getCatalog(), catalog);
    					String pSchema = StringUtils.qualifiedName(tm.getSchema(), schema);
                        
    					AccessChecker.fetchColumns(connection, pCat, pSchema, tm.getName());
                        
    					if (tm.getJoin() != null)
    						tm = tm.getJoin().getTable();
    					else
    						tm = null;
    				}
                    
    				if (hasResults)
    				{
    					DaxQueryBuilder.validateSelect(exp);
    					
    					DaxQueryBuilder builder = new DaxQueryBuilder(exp, connection);
    					
    					builder.generate(schema, schemaOnly);
    					
    					query = builder.getDax();
                        
    					// A builder that produced nothing still yields a result with a single *
    					// column, and the request finishes without running any query.
    					if (builder.isEmpty())
    					{
    						request.getResultSchema().addColumn("*");
    						request.finish();
                            
    						return;
    					}
                        
    					// Store unique name mapping info in the request
    					if (!StringUtils.isEmpty(query))
    					{
    						// The DAX builder's column aliases serve as the unique-name mapping;
    						// an empty map is not stored on the request.
    						Hashtable uniqueNameMapping = builder.getColumnAliases();
                            
    						if (uniqueNameMapping.size() > 0)
    							request.setProperty("unique_name_mapping", uniqueNameMapping);
    						
    						properties.put("schemawithresults", "true");
    					}
    				}
    			}
    			else
    			{
                    // Without GROUP BY both lists stay empty, hasResults keeps its initial true,
                    // and the MDX is generated with no member sets.
                    ArrayList<Expression> groups = new ArrayList<Expression>();
                    List<AxisMemberList> axisSets = new ArrayList<AxisMemberList>();
                    
                    if (exp.getGroupBy() != null)
                    {
    					// Make sure we copy the session (cookie data)
    					copySessionId(properties, connection);
    					
    					if (catalog != null)
    					{
    						properties.put("catalog", md.getType(catalog));
    						CatalogUtils.applySchema(md.getSchema(catalog), properties);
    					}

    					MemberLevelsQuery membersDiscoverer = createDiscoverer();

                        axisSets = membersDiscoverer.discover(request, groups, properties, md.getCatalogName(catalog));

    					// Remove the command statement left by the member discovery
    					properties.put("command_statement", null);
                        
    					// False only when no axis sets were returned and the discoverer reported
    					// no measures; the method then ends without building a query.
    					hasResults = hasResults(axisSets, membersDiscoverer);
                    }
                    
    				if (hasResults)
                    {
                        if (mdxBuilder == null)
                        {
                            mdxBuilder = createMdxBuilder(exp, connection, axisSets);
                        }
                        else
                        {
                            mdxBuilder.setMemberSets(axisSets);
                        }
                        
                        mdxBuilder.generate(schema, schemaOnly);
                        
    					query = mdxBuilder.getStatement();
    					
    					// Same empty-result handling as the DAX branch.
    					if (mdxBuilder.isEmpty())
    					{
    						request.getResultSchema().addColumn("*");
    						request.finish();
    						return;
    					}
    					
    					if (!StringUtils.isEmpty(query))
    					{
    						// Store unique_name_mapping for callback handler
    						Formatter tm = exp.getTable();
    						Hashtable uniqueNameMapping = new Hashtable();
    						pendingKeyMap = new Hashtable<String, String>();
    						
    						while (tm != null)
    						{
    							// A table named without a catalog or schema is rebuilt with names
    							// qualified by the query-level values, keeping its alias and join.
    							// This way mapMemberNames looks up its columns by a full name.
    							if (StringUtils.isEmpty(tm.getCatalog()) || StringUtils.isEmpty(tm.getSchema()))
    							{
    								String pCatalog = StringUtils.qualifiedName(tm.getCatalog(), catalog);
    								
    								// This also makes sure the catalog specific metadata is loaded
    								CatalogUtils.applyCatalog(md, pCatalog, properties);
    								tm = Formatter.builder(pCatalog, StringUtils.qualifiedName(tm.getSchema(), schema), tm.getName())
    								.withAlias(tm.getAlias())
    								.withJoin(tm.getJoin())
    								.build();
    							}

    							mapMemberNames(uniqueNameMapping, tm, connection, exp, pendingKeyMap);
    							
    							if (tm.getJoin() != null)
    							{
    								tm = tm.getJoin().getTable();
    							}
    							else
    								tm = null;
    						}
    						
    						// Stored even when empty, unlike in the DAX branch. pendingKeyMap was
    						// replaced with a fresh map for this query just above.
    						request.setProperty("unique_name_mapping", uniqueNameMapping);
    					}
                    }
    			}

    		}
        
    		// An empty query string also skips execution, so the request receives no rows.
    		if (hasResults && !StringUtils.isEmpty(query))
    		{
    			// Make sure we copy the session (cookie data)
    			copySessionId(properties, connection);
    			if (catalog != null)
    			{
    				properties.put("catalog", md.getType(catalog));
    				CatalogUtils.applySchema(md.getSchema(catalog), properties);
    			}
    			
    			properties.put("command_statement", query);
    			
    			properties.put("_pagesize", pageSize + "");
                
    			if (!mdx)
    			{
					// Negative offsets count as 0. For offset 20 and limit 50, the non-DAX path
					// sends __CDATA_OFFSET=20 at index 0 and __CDATA_LIMIT=50 at index 1.
					// Schema-only sends a limit of 0, and a limit of 0 or less sends no limit
					// parameter.
					int offset = Math.max(requestHolder.getRange().getOffset(), 0);
    				int limit = requestHolder.getRange().getLimit();
    	
    				if (!isDaxMode(connection))
    				{
    					properties.setIndexedProperty("paramname", "__CDATA_OFFSET", 0);
    					properties.setIndexedProperty("paramvalue", offset + "", 0);
    					
    					if (schemaOnly)
    					{
    						properties.setIndexedProperty("paramname", "__CDATA_LIMIT", 1);
    						properties.setIndexedProperty("paramvalue", "0", 1);
    					}
    					else 
    					{
    						if (limit > 0)
    						{
    							properties.setIndexedProperty("paramname", "__CDATA_LIMIT", 1);
    							properties.setIndexedProperty("paramvalue", limit + "", 1);
    						}
    					}
    				}
                
    				// Captures the properties and the range so a failed query can be rebuilt from
    				// them in case 2; on the MDX path retryState stays null.
    				retryState = new RetryState(properties, offset, limit);
    			}
    			
    			pendingMapping = false;
                
    			createRowIterator(request);
    			
    			// DAX: TOPN took limit + offset rows, the first offset are left out here
    			if (!mdx && isDaxMode(connection))
    				rowIterator.skip(Math.max(requestHolder.getRange().getOffset(), 0));
                
    			// The first page always starts at offset 0, which is also the only offset at which
    			// fetchRows stores the retry state.
    			fetchRows(stateStore, (PageProvider)request.getAttribute("pageprovider"), retryState, 0);
    		}
        }
	}
    
    protected boolean hasResults(List<AxisMemberList> sets, MemberLevelsQuery discoverer)
    {
        // Nothing to query when no axis has members and no measures were found
        if (sets.size() == 0 && !discoverer.hasMeasures())
            return false;

        return true;
    }
    
    protected MdxBuilder createMdxBuilder(SqlStatement exp, ConnectionProperties conn, List<AxisMemberList> sets) throws OlapException
    {
    	// Rejects an unsupported statement before any builder is constructed.
    	MdxBuilder.checkSupported(exp);
    	return new MdxBuilder(exp, conn, sets);
    }
    
    /**
     * Records, for each query column that belongs to table tm, its result-name mapping and its SQL
     * type. A dimension column whose level is already mapped is not mapped twice. Instead its name
     * goes into pendingKeyMap, pointing at the earlier mapped name. Names are alias-qualified when
     * the query has joins, so label Year on alias t becomes t.Year. Measures map
     * [Measures].[label] to the label and are typed DOUBLE.
     */
    protected void mapMemberNames(Hashtable<String, String> uniqueNameMapping, 
    		Formatter tm, ConnectionProperties conn, 
    		QueryRequest exp, Hashtable<String, String> pendingKeyMap) throws OlapException
    {
    	DimensionIndex tableColumns = AccessChecker.fetchColumns(conn, tm.getCatalog(), tm.getSchema(), tm.getName());
    	
    	for (ColumnReference sc : exp.getColumns())
    	{
    		if (sc instanceof DimensionColumn)
    		{
    			// Exclude underlying columns that appear in Joins
    			Formatter ntm = tm;
    			
    			if (sc.getTable() != null)
    				ntm = exp.getTable(sc.getCubeName());
    			
    			// Columns of other tables are skipped here and are handled when the join walk
    			// reaches their table.
    			if (tm.getName().equals(ntm.getName()))
    			{
    				ColumnMetadata mi = tableColumns.findColumn(sc.getName());
                    
    				// Unique key
    				String ukey = mi.getProperty("other:leveluniquename");
                    
    				if (uniqueNameMapping.containsKey(ukey))
    				{
    					// Assemble name
    					String columnName = exp.hasJoins() ? tm.getAlias() + "." + sc.getLabel() : sc.getLabel();
    					
    					// Resolved later, when the rows arrive
                        pendingKeyMap.put(columnName, uniqueNameMapping.get(ukey));
    				}
    				else
    				{
    					// With ExposeMemberKeys true (default false) and a key property on the
    					// level, the column is addressed as a measure named after its label rather
    					// than by the level unique name.
    					boolean exposeKeys = StringUtils.toBoolean(conn.getProperty("ExposeMemberKeys"), false);

    					String mappedKey = exp.hasJoins() ? tm.getAlias() + "." + sc.getLabel() : sc.getLabel();
                        
    					if (exposeKeys && mi.getProperty("other:keyproperty") != null)
    					{
    						// Save the local name under which the member is exposed
    						uniqueNameMapping.put("[Measures].[" + sc.getLabel() + "]", mappedKey);
                            
    						memberTypes.put(StringUtils.normalizeKey(mappedKey), mi.getSqlType());
    					}
    					else
    					{
    						// Save the local name under which the member is exposed
    						uniqueNameMapping.put(mi.getProperty("other:leveluniquename"), mappedKey);
    						memberTypes.put(StringUtils.normalizeKey(mappedKey), mi.getSqlType());
    					}
    				}
    			}
    		}
    		else if (sc instanceof MeasureColumn)
    		{
    			uniqueNameMapping.put("[Measures].[" + sc.getLabel() + "]", sc.getLabel());
    			// Measure types are keyed by the normalized column name, whereas dimension types
    			// are keyed by the normalized mapped result name.
    			memberTypes.put(StringUtils.normalizeKey(sc.getName()), Types.DOUBLE);
    		}
    	}
    }
    
	@Override
	public void processRow(MetadataRow row) throws OlapException
	{
		// Session data is captured from every row, whether or not mapping is pending.
		captureSessionId(row);
		
		if (pendingMapping)
		{
			String levelName = row.getValue("LEVEL_UNIQUE_NAME");
			String caption = row.getValue("MEMBER_CAPTION");
			
			if (caption != null)
			{
				// Captions are stored and compared in lowercase.
				caption = caption.toLowerCase();
			}
			
			if (memberNameMap.containsKey(levelName) && memberNameMap.get(levelName).containsKey(caption))
			{
				memberNameMap.get(levelName).put(caption, row.getValue("MEMBER_UNIQUE_NAME"));
			}
		}
	}
    
	protected void applyPendingKeys(MetadataRow current) throws OlapException
	{
		// Only data rows are changed; sessionIdPending is cleared for every row either way.
		if (current.isDataRow())
		{
			captureSessionId(current);
			
	        if (pendingKeyMap != null && pendingKeyMap.size() > 0)
	        {
		        HashMap row = current.getColumns();

				Enumeration<String> keys = pendingKeyMap.keys();

				String columnName;
				String uniqueName;

				while (keys.hasMoreElements())
				{
					columnName = keys.nextElement();
                    
					uniqueName = pendingKeyMap.get(columnName);
					
					// Both names are lowercased, so the copy assumes the row holds lowercase
					// column names. The earlier column's value is stored under the pending
					// column's name.
					row.put(columnName.toLowerCase(), row.get(uniqueName.toLowerCase()));
				}
	        	
				pendingKeyMap.clear();
			}
		}

		sessionIdPending = false;
	}
    
    protected void createRowIterator(Request request) throws OlapException
    {
		// Runs the command held in properties with a fetch size of five page sizes, for example
		// 500 for a page size of 100, and one prefetch. The iterator is then put in the
		// StateStore, which is what lets a later rows@next request continue it in case 1.
		rowIterator = context.execute(new XmlaExecuteCommand(), properties);
		
		rowIterator.setFetchSize(pageSize * 5);
		rowIterator.setTimeout(timeout);
		rowIterator.setPrefetchCount(1);
		
		((StateStore)request.getAttribute("statestore")).put("iterator", new IteratorHolder(rowIterator));
    }
    
    /**
     * Reads data rows until the iterator ends, a full page is returned, or maxRows is reached
     * counting from offset. offset is the number of rows that earlier pages already returned for
     * this query.
     */
    public void fetchRows(StateStore stateStore, PageProvider pageProvider, RetryState retryState, int offset) throws OlapException
    {
    	// Stop at the page size, and at the requested maximum number of rows
    	int returnedRows = 0;
        
    	MetadataRow current = null;
        
		try {
			// Non-data rows still pass through applyPendingKeys but do not count toward the page.
			while (rowIterator.hasNext()
					&&
					returnedRows < pageSize
					)
			{
				current = rowIterator.current();
				applyPendingKeys(current);
	
				if (current.isDataRow())
				{
					returnedRows++;
									
					// The token is the next offset. With pageSize 100 and maxRows 250, the first
					// page sets "100" and the second page sets "200" because 250 > 200. The third
					// page stops after 50 rows at 250 and sets no token.
					if (returnedRows == pageSize
							&&
							(maxRows < 1
										|| maxRows > 0 && maxRows > offset + returnedRows))
					{
						pageProvider.setNextPageToken(offset + returnedRows + "");
					}
				}
					
				rowIterator.moveNext(context);
					
				// Checked after moveNext, so the iterator is already past the last returned row
				// when the cap is hit.
				if (maxRows > 0 && maxRows == offset + returnedRows)
					break;
			}
		} catch (OlapException ee)
		{
			// Stopped = error state
			rowIterator.stop();
			// Removing the stopped iterator from the store means a later request cannot continue
			// it.
			stateStore.remove("iterator");
	        
            clearSessionId();
	        
			// Pagination, the next request is not handled by the executor (can't be retried, if the props are passed, the whole query will be executed)
	        if (offset > 0 && retryState == null && ErrorFactory.isRetryable(ee))
	        {
	        	throw ErrorFactory.create(ee, new ErrorInfo(ErrorCategory.DATA_SOURCE, 0, "Received error from service, and could not retry due to UseMDX=true. Error: " + StringUtils.getErrorMessage(ee)));
	        }
	    
	        if (retryState != null)
	        	retryState.setOffset(offset);
	        
			throw ee;
		}
		
		// ONLY if we are not paging the iterator state is stored
		if (offset == 0 && retryState != null)
        	stateStore.put("retrystate", retryState);
    }

}

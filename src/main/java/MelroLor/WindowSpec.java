package MelroLor;

/*
 * The OVER clause of a function call: PARTITION BY, ORDER BY and the frame
 * (null for none).
 */
public class WindowSpec {

	private final ObjectList<Expression> partitions;
	private final ObjectList<ResultColumn> orderColumns;
	private final Object frame;

	public WindowSpec(ObjectList<Expression> partitions, ObjectList<ResultColumn> orderColumns, Object frame) {
		this.partitions = partitions;
		this.orderColumns = orderColumns;
		this.frame = frame;
	}

	public ObjectList<Expression> getPartitions() {
		return partitions;
	}

	public ObjectList<ResultColumn> getOrderColumns() {
		return orderColumns;
	}

	public Object getFrame() {
		return frame;
	}
}

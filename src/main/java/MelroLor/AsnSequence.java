package MelroLor;

/**
 * Represents an Asn Sequence (composite field of multiple
 * fields in the structure of an application protocol).
 */
class AsnSequence extends AsnComponent
{
	BaseAdapter versionField = new BaseAdapter();
	AsnIntegerField serialField = new AsnIntegerField();

	AsnTaggedField optionalField;

	/**
		Constructs the ASN sequence by initializing its type.
	*/
	public AsnSequence()
	{
		tag = 0x30;
		optionalField = new AsnTaggedField();
		optionalField.setTag(0x80);
	}

	/**
		Constructs the ASN sequence by initializing its type, with a tagged
		field built from the given source.
	*/
	public AsnSequence(final DataSink dataSink)
	{
		tag = 0x30;
		optionalField = new AsnTaggedField(dataSink);
		optionalField.setTag(0xA0);
	}

	/**
		Encodes the Asn Sequence field into a sequence of bytes.
	*/
	@Override
	public void encode(Content contentBlock)
		throws ContentException
	{
		Content fieldsBlock = new Content();

		versionField.encode(fieldsBlock);
		serialField.encode(fieldsBlock);
		optionalField.encode(fieldsBlock);

		// encode the content block
		fieldsBlock.wrap(tag);
		// pushes the encoded content into the block
		contentBlock.write(fieldsBlock.toByteArray());
	}

	/**
		Decodes the sequence of fields in the content block, starting from offset off
		@param block the source buffer.
		@param off the index where decoding should start.
		@return the index where decoding ends
	*/
	@Override
	protected int decodeFields(byte[] block, int off)
	{
		off = versionField.decode(block, off);
		if(!versionField.valid )
			return off;

		off = serialField.decode(block, off);
		if(!serialField.valid )
			return off;

		off = optionalField.decode(block, off);
		if(!optionalField.valid )
			return off;

		return finishDecoding(block, off);
	}

}

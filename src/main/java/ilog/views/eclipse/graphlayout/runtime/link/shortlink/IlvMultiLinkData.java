/*
 * Master record of a link bundle. It holds the slave links and adds their widths into the bundle
 * width. It keeps a general offset used for that width, plus separate start and end offsets that
 * the bundle layouter reads when it spaces the slaves.
 */
package ilog.views.eclipse.graphlayout.runtime.link.shortlink;

import java.util.ArrayList;

/**
 * Link bundling information. Represents full bundle (multi-link) of links between specific pair of
 * nodes.
 */
final class IlvMultiLinkData extends IlvLinkData {

	private float offset;

	private float startOffset;

	private float endOffset;
	private ArrayList slaves;

	IlvMultiLinkData(IlvShortLinkAlgorithm layout, 
					 IlvLinkData linkData,
					 float shapeLength) {
		super(layout, linkData.nodeOrLink, linkData);
		addSlave(linkData);
	}
	
	/**
	 * Always reports swapped, so the link-based constructor of IlvLinkShape rejects a multi-link.
	 */
	@Override
	boolean isSwapped(){
		return true;
	}


	@Override
	protected void cleanMasterSlaveInfo(float shapeLength, IlvLinkData linkData) {
		super.cleanMasterSlaveInfo(shapeLength, linkData);
		if (slaves != null) {
			slaves.clear();
		}
		setOffsets(shapeLength, true, true);
	
		copyIncrementalData(linkData);
	}

	@Override
	float getLinkWidth() {
		return getLinkWidthAt(offset);
	}

	@Override
	float getLinkWidthAt(float delta) {
		// With zero spacing the width is the summed width alone. Otherwise each gap between slaves
		// adds delta, so a summed width of 6 with three slaves and delta 2 gives 6 + 2 * 2 = 10.
		if (delta == 0) { // backBoneDelta.
			return _linkWidth;
		}
		int count = getMinSegments();
		return count >= 2 ? _linkWidth + (count - 1) * delta : _linkWidth;
	}

	void setOffsets(float offset, boolean start, boolean end) {
		this.offset = offset;
		if (start) {
			this.startOffset = offset;
		}
		if (end) {
			this.endOffset = offset;
		}
	}

	@Override
	void adjustWidth(float offset) {
		this.startOffset = offset;
	}

	float getStartOffset() {
		return this.startOffset;
	}

	@Override
	void adjustOffset(float offset) {
		this.endOffset = offset;
	}

	float getEndOffset() {
		return this.endOffset;
	}

	void addSlave(IlvLinkData ld) {
		if (slaves == null) {
			slaves = new ArrayList<>(10);
		}
		ld.setSlave(true);
		slaves.add(ld);
		// A slave whose graph object is the master's own, such as the link passed to the
		// constructor, does not add to the bundle width.
		if (ld.nodeOrLink != nodeOrLink) {
			_linkWidth += ld.getLinkWidth();
		}
		ld.setMasterLink(this);
	}

	ArrayList getSlaves() {
		return slaves;
	}

	@Override
	int getMinSegments() {
		return slaves == null ? 0 : slaves.size();
	}

}

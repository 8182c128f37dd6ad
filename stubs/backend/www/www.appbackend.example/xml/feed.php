<?xml version="1.0" encoding="utf-8"?>
<feed>
	<entry><title>New album announced</title><date>2026-11-02</date><content><![CDATA[<p>The new album comes out in spring.</p>]]></content></entry>
	<entry><title>Tour dates are out</title><date>2026-10-15</date><content><![CDATA[<p>See the Events tab for all dates.</p>]]></content></entry>
</feed>

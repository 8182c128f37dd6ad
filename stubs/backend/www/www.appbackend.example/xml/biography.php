<?xml version="1.0" encoding="utf-8"?>
<biography>
	<content><![CDATA[<p>Sample Artist started playing in small clubs and has toured with a four-piece band ever since.</p><p>Three albums, one live record.</p>]]></content>
</biography>

<?xml version="1.0" encoding="utf-8"?>
<videos>
	<video><title>Live at the Loft ($5 night)</title><url>http://www.youtube.com/watch?v=loft2024</url><views>120</views></video>
	<video><title>First Light (official video)</title><url>http://www.youtube.com/watch?v=firstlight&amp;feature=share</url><views>5400</views></video>
	<video><title>Studio diary</title><url>http://www.youtube.com/watch?v=studiodiary</url><views>870</views></video>
</videos>

package D3

import executor.QueueRunner

class f_2(val b: QueueRunner)

package com.dramelor.ziktalk2.ui.feed.correction

/**
 * Computes an edit script from src to dest and groups it into runs of equal op for each side.
 */
class CorrectionChanger {
    //환경변수
    private var srcText = ""
    private var destText = ""

    //CorrectionInfo 메트릭스 포인터
    //initMatrix() 에서 x,y 와 cost 정보로 초기화
    //fillMatrix() 에서 mop, ins, del 을 결정
    //배열 포맷은 horizontal(dest 의 char) 가 x축 벡터, vertical(src 의 char)가 y축 벡터
    //op: 0 일치(mop), 1 src 에만 있음(del), 2 dest 에만 있음(ins), 3 치환
    private var infoMatrix: Array<CorrectionInfo>? = null

    //추적 정보
    //infoMatrix 의 cost 및 mop, ins, del 에 따라서
    //동작이 결정되는 OpVector 를 생성한다.
    private var ops: ByteArray? = null

    //src 의 추적 정보
    private var srcRanges: Array<TraceRangeInfo>? = null

    //destination 의 추적 정보
    private var destRanges: Array<TraceRangeInfo>? = null

    val destRanges_: Array<TraceRangeInfo>?
        get() = destRanges

    val srcRanges_: Array<TraceRangeInfo>?
        get() = srcRanges

    val ops_: ByteArray?
        get() = ops

    /**
     * src 와 dest 를 설정한다.
     *
     * @param src  : src
     * @param dest : dest
     */
    fun initMatrix(src: String, dest: String) {
        srcText = src
        destText = dest

        // The matrix is flat, with index row*cols + col. For src "ab" and dest "abc" it has 3×4
        // cells, and cell (2,3) is at 11.
        val cols = destText.length + 1
        val rows = srcText.length + 1
        val size = cols * rows
        infoMatrix = Array(size) { CorrectionInfo() }
        if (0 == infoMatrix!!.size) return
        for (i in 0 until size) {
            infoMatrix!![i] = CorrectionInfo()
        }
        // Reaching a dest prefix of length t from empty src costs t inserts. The op-2 row and op-1
        // column keep backtrack inside the matrix.
        for (t in 1 until cols) {
            // Loop columns. Representing dest
            infoMatrix!![t].cost = t
            infoMatrix!![t].op = 2
            infoMatrix!![t].char_ = destText[t - 1]
        }
        for (y in 1 until rows) {
            // Loop rows. Representing src
            val x = y * cols
            infoMatrix!![x].cost = y
            infoMatrix!![x].op = 1
            infoMatrix!![x].char_ = srcText[y - 1]
        }
    }

    /**
     * Splits ops by side: src takes ops 0, 1 and 3, and dest takes 0, 2 and 3. Each entry matches
     * one character of that text. 0x7F is not an op, so the first op always starts a run. Ops
     * [0,0,2,3,1] give src [0,0,3,1] and dest [0,0,2,3], with 3 runs each.
     */
    fun buildRanges(opsArray: ByteArray?) {
        if (null == opsArray) return
        if (0 == opsArray.size) return

        //ops 를 srcOps, destOps 에 복사합니다.
        val src = ByteArray(opsArray.size)
        val dest = ByteArray(opsArray.size)

        //op 이 바뀌었는지 감지합니다.
        var srcOp: Byte = 0x7F
        var destOp: Byte = 0x7F

        //src 의 단위 트레이스 횟수
        var srcTraceRange = 0

        //destination 의 단위 트레이스 횟수
        var destTraceRange = 0
        var a = 0
        var b = 0

        //ops 의 Op 문자열을 읽으면서 srcOp, destOp 의 카운터를 센다.
        for (op in opsArray) {
            when (op.toInt()) {
                0 -> {
                    if (op != srcOp) {
                        srcTraceRange++
                        srcOp = op
                    }
                    if (op != destOp) {
                        destTraceRange++
                        destOp = op
                    }
                    src[a++] = op
                    dest[b++] = op
                }

                1 -> {
                    if (op != srcOp) {
                        srcTraceRange++
                        srcOp = op
                    }
                    src[a++] = op
                }

                2 -> {
                    if (op != destOp) {
                        destTraceRange++
                        destOp = op
                    }
                    dest[b++] = op
                }

                3 -> {
                    if (op != srcOp) {
                        srcTraceRange++
                        srcOp = op
                    }
                    if (op != destOp) {
                        destTraceRange++
                        destOp = op
                    }
                    src[a++] = op
                    dest[b++] = op
                }

                else -> {
                }
            }
        }

        //TraceRanges 배열 생성
        srcRanges = Array(srcTraceRange) { TraceRangeInfo() }
        destRanges = Array(destTraceRange) { TraceRangeInfo() }
        fillRanges(srcRanges, src, a)
        fillRanges(destRanges, dest, b)
    }

    /**
     * Run-length encodes the first opsSize bytes. [0,0,3,1] becomes [0,2) op0, [2,3) op3 and [3,4)
     * op1. The range count must equal the one counted in buildRanges.
     */
    private fun fillRanges(trackRanges: Array<TraceRangeInfo>?, opsData: ByteArray, opsSize: Int) {
        if (null == trackRanges) return
        if (0 == trackRanges.size) return
        if (0 == opsData.size) return
        if (opsSize <= 0) return
        var a = 0
        var b: Byte
        trackRanges[a] = TraceRangeInfo()
        trackRanges[a].start = 0
        trackRanges[a].end = 1
        trackRanges[a].op = opsData[0]
        for (index in 1 until opsSize) {
            b = opsData[index]
            if (b == trackRanges[a].op) {
                trackRanges[a].end = index + 1
                trackRanges[a].op = b
            } else {
                a++
                trackRanges[a] = TraceRangeInfo()
                trackRanges[a].start = index
                trackRanges[a].end = index + 1
                trackRanges[a].op = b
            }
        }
    }

    /**
     * Walks from the bottom-right cell to (0,0) following each cell's op. Cell (0,0) is never
     * recorded.
     */
    private fun backtrack() {
        if (null == infoMatrix) return
        if (0 == infoMatrix!!.size) return
        val iRow = destText.length + 1
        var indDestText = destText.length
        var indSrcText = srcText.length
        var count = 0
        // Each step lowers at least one index, so at most src+dest steps fit.
        val opTrace = ByteArray(destText.length + srcText.length + 1)
        while ((0 <= indDestText || 0 <= indSrcText) && (0 != indDestText || 0 != indSrcText)) {
            val ind = indSrcText * iRow + indDestText
            opTrace[count] = infoMatrix!![ind].op
            when (infoMatrix!![ind].op.toInt()) {
                0 -> {
                    indDestText--
                    indSrcText--
                }

                1 -> {
                    indSrcText--
                }

                2 -> {
                    indDestText--
                }

                3 -> {
                    indDestText--
                    indSrcText--
                }
            }
            count++
        }
        ops = ByteArray(count)

        // opTrace 는 끝에서부터 쌓였으므로 뒤집어서 저장한다
        for (i in ops!!.indices) {
            ops!![i] = opTrace[ops!!.size - i - 1]
        }
    }

    private fun fillMatrix() {
        if (null == infoMatrix) return
        if (0 == infoMatrix!!.size) return
        val iRow = destText.length + 1
        val iColumn = srcText.length + 1

        for (indSrcText in 1 until iColumn) {
            // (Row) src
            for (indDestText in 1 until iRow) {
                // (Column) dest
                val destChar = destText[indDestText - 1]
                val srcChar = srcText[indSrcText - 1]
                val info = infoMatrix!![indSrcText * iRow + indDestText]
                // 999 rules out the diagonal when the characters differ. While neighbour costs
                // stay below 999, a differing pair thus resolves to op 1 or 2.
                var iCurInfo = 999
                if (destChar == srcChar) {
                    iCurInfo = infoMatrix!![(indSrcText - 1) * iRow + (indDestText - 1)].cost
                }
                val iUpperInfo = infoMatrix!![(indSrcText - 1) * iRow + indDestText].cost + 1
                var block2: Int
                // On ties the diagonal wins over up, and up wins over left. For src "a" and dest
                // "b", up and left both cost 2, so the result is op 1 with cost 2.
                if (iCurInfo > iUpperInfo) {
                    iCurInfo = iUpperInfo
                    block2 = 0
                } else {
                    block2 = -1
                }
                val iLeftInfo = infoMatrix!![indSrcText * iRow + (indDestText - 1)].cost + 1
                val block3: Int
                if (iCurInfo > iLeftInfo) {
                    iCurInfo = iLeftInfo
                    block2 = -1
                    block3 = 0
                } else {
                    block3 = -1
                }
                if (block2 == 0 && block3 == -1) {
                    info.cost = iCurInfo
                    info.op = 1
                } else if (block2 == -1 && block3 == 0) {
                    info.cost = iCurInfo
                    info.op = 2
                } else if (destChar == srcChar) {
                    info.cost = iCurInfo
                    info.op = 0
                } else {
                    info.cost = iCurInfo
                    info.op = 3
                    info.char_ = destChar
                }
            }
        }
    }

    /**
     * src 와 dest 의 편집 거리 행렬로 변경 구간을 계산한다.
     *
     * @param src  : diff source
     * @param dest : diff dest
     */
    fun computeDiff(src: String, dest: String) {
        // The order matters because each step reads fields set by the previous one. Every call
        // replaces all state.
        initMatrix(src, dest)
        fillMatrix()
        backtrack()
        buildRanges(ops)
    }

    // ops 에서 같은 op 가 이어지는 구간 [start, end)
    inner class TraceRangeInfo {
        var start = 0
        var end = 0
        var op: Byte = 0
    }

    inner class CorrectionInfo {
        //기호
        var op: Byte = 0

        //누적 비용
        var cost = 0

        //디버그용. 값은 저장하지 않는다
        var char_: Char
            get() = 'a'
            set(value) {
            }
    }
}

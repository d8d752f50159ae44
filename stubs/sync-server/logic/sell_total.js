// 一次加气的金额：单价 × 气量，保留两位小数
({ state: "ok", amount: Math.round(data.price * data.volume * 100) / 100 })
